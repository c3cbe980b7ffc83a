package com.draveto.module.smartad;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.draveto.module.smartad.ttad.TtAdProvider;

/**
 * Stand-in for the maker's ad module: keeps whether ads are on, whether they were prepared and
 * loaded, and hands out the sessions; the ad network itself is the provider named in the config.
 */
public class AdManager {
    private static TtAdProvider provider = new TtAdProvider();
    private static boolean enabled = true;
    private static boolean prepared;
    private static boolean loaded;

    public static void init(AdConfig adConfig) {
        try {
            provider = (TtAdProvider) adConfig.provider.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("AdManager", "no ad provider", e);
        }
    }

    static TtAdProvider getProvider() {
        return provider;
    }

    public static void attach(Application application) {
        enabled = true;
    }

    public static void detach(Application application) {
        loaded = false;
    }

    public static void disableAds(Context context) {
        enabled = false;
    }

    public static void loadAds(Context context) {
        loaded = enabled;
    }

    public static void refresh(Context context) {
        enabled = true;
        loadAds(context);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isPrepared() {
        return prepared;
    }

    public static void setPrepared() {
        prepared = true;
    }

    public static void notifyActivityCreated() {
        Log.d("AdManager", "activity created, ads loaded: " + loaded);
    }

    public static void preloadSplashAd() {
        provider.hasAd("ad_splash");
    }

    public static AdSession getSession() {
        return new AdSession();
    }

    public static AdController getController() {
        return new AdController();
    }
}

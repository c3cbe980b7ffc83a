/*
 * Process-wide settings holder. The constructor reads each string and flag from resources once,
 * init stores the object in a static field and getInstance hands it out, returning null before
 * init. The constructor leaves mainActivityClass and channel unset, so the app assigns them
 * itself. isInitAllowed reads the privacy-consent flag from preferences and does not need an
 * instance.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.content.res.Resources;

import com.callenia.xmr.font.R;

import lib.common.core.prefs.PrefsUtils;

/**
 * The app's settings for the module, read from the app's resources (res/values/app_config.xml);
 * the app sets mainActivityClass and channel itself.
 */
public class AppConfig {
    /**
     * Set only through init and null until then.
     */
    private static AppConfig instance;

    public Class<?> mainActivityClass;
    public String channel;
    public String appId;
    public String baseUrl;
    public String updateUrl;
    public String developer;
    public String email;
    public String website;
    public String city;
    public String country;
    public String address;
    public boolean rateUsEnabled;
    /**
     * Unlike the other values it is private and final, so code outside the class can read it only
     * through getAdAppKey.
     */
    private final String adAppKey;

    public AppConfig(Context context) {
        Resources res = context.getResources();
        appId = res.getString(R.string.config_app_id);
        baseUrl = res.getString(R.string.config_base_url);
        updateUrl = res.getString(R.string.config_update_url);
        developer = res.getString(R.string.config_developer);
        email = res.getString(R.string.config_email);
        website = res.getString(R.string.config_website);
        city = res.getString(R.string.config_city);
        country = res.getString(R.string.config_country);
        address = res.getString(R.string.config_address);
        rateUsEnabled = res.getBoolean(R.bool.config_rate_us_enabled);
        adAppKey = res.getString(R.string.config_ad_app_key);
    }

    public static void init(AppConfig config) {
        instance = config;
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /** Ads and analytics start only after the user agreed to the privacy policy. */
    public static boolean isInitAllowed(Context context) {
        // Defaults to false when the key was never written.
        return PrefsUtils.getBoolean(context, "privacy_policy_approved", false);
    }

    public String getAdAppKey() {
        return adAppKey;
    }
}

package com.draveto.module.smartad;

import android.util.Log;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's ad module: an ad session of one screen. It asks the ad network for each
 * ad and reports honestly what the network answers; callbacks always fire.
 */
public class SmartAd {
    public interface Callback {
        void onResult(boolean success);
    }

    protected boolean attached;

    /** Only a session attached to a screen shows ads, and only while ads are on. */
    protected boolean hasAd(String position) {
        return attached && AdManager.isEnabled() && AdManager.getProvider().hasAd(position);
    }

    public void log(String msg) {
        Log.d("SmartAd", msg);
    }

    public void showBanner(String position, ViewGroup container) {
        if (container != null && hasAd(position)) {
            container.setVisibility(ViewGroup.VISIBLE);
        }
    }

    public void showBanner(ViewGroup container) {
        showBanner("ad_banner_default", container);
    }

    public boolean showInterstitial(String position, AdShowCallback callback) {
        if (!hasAd(position)) {
            return false;
        }
        callback.onFinish(true);
        return true;
    }

    public void release() {
        attached = false;
    }
}

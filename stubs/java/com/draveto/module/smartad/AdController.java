package com.draveto.module.smartad;

import androidx.fragment.app.Fragment;

/** Stand-in for the maker's ad module: the ads of one dialog or settings page. */
public class AdController extends SmartAd {
    public void bind(Fragment fragment) {
        attached = true;
    }

    public void loadRewardVideo(String position, Callback callback) {
        callback.onResult(hasAd(position));
    }

    public void showRewardVideo(String position, Callback callback) {
        callback.onResult(hasAd(position));
    }

    public void setPersonalizedAds(boolean personalized) {
        log("personalized ads: " + personalized);
    }
}

package com.draveto.module.smartad;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/** Stand-in for the maker's ad module: the session of an activity or a fragment. */
public class AdSession extends SmartAd {
    public void attachActivity(Activity activity) {
        attached = true;
    }

    public void attachFragment(Fragment fragment) {
        attached = true;
    }

    public void detach() {
        release();
    }

    public void prepare() {
        log("prepared, ads on: " + AdManager.isEnabled());
    }

    public void init(Context context, Callback callback) {
        callback.onResult(AdManager.isEnabled());
    }

    public boolean isRewardReady(String position) {
        return hasAd(position);
    }

    public void preload(String position) {
        hasAd(position);
    }

    public void setPopupListener(String position, Callback callback) {
        callback.onResult(hasAd(position));
    }

    public void showPopup(String position) {
        hasAd(position);
    }

    public boolean tryShowPopup(String position, Callback callback) {
        if (!hasAd(position)) {
            return false;
        }
        callback.onResult(true);
        return true;
    }

    public void requestReward(String position, Callback callback) {
        callback.onResult(hasAd(position));
    }

    public void requestRewardAfterAd(String position, Callback callback) {
        callback.onResult(hasAd(position));
    }
}

package com.draveto.module.smartad.ttad;

import android.util.Log;

/**
 * Stand-in for the ad network (Pangle); the network can't be reached here, so it never has an ad:
 * no banner fills, no reward video is ready or loads, no interstitial or popup is shown.
 */
public class TtAdProvider {
    public boolean hasAd(String position) {
        Log.i("TtAdProvider", "no ad for " + position);
        return false;
    }
}

package com.draveto.module.smartad.ttad;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad network (Pangle); the network can't be reached here, so it has no ad of its
 * own: no banner fills, no reward video is ready or loads, no interstitial or popup is shown, except
 * at the positions that a test's own call fills.
 */
public class TtAdProvider {
    public static final Set<String> filled = ConcurrentHashMap.newKeySet();

    public boolean hasAd(String position) {
        if (filled.contains(position)) {
            return true;
        }
        Log.i("TtAdProvider", "no ad for " + position);
        return false;
    }
}

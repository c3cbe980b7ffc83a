package com.draveto.module.smartapp.base;

import android.content.Context;

import lib.common.core.prefs.PrefsUtils;

/**
 * When to ask for a rating: never again once rated; otherwise once three days have passed since the
 * first start and since the last "later".
 */
public class RateHelper {
    private static final long WAIT = 3 * 24 * 60 * 60 * 1000L;

    public static boolean shouldShowRate(Context context, String position) {
        if (PrefsUtils.getBoolean(context, "rate_us_rated", false)) {
            return false;
        }
        long since = Math.max(PrefsUtils.getLong(context, "first_open_timestamp", 0),
                PrefsUtils.getLong(context, "rate_us_later_timestamp", 0));
        return System.currentTimeMillis() - since >= WAIT;
    }

    public static void recordRated(Context context) {
        PrefsUtils.putBoolean(context, "rate_us_rated", true);
    }

    public static void recordLater(Context context) {
        PrefsUtils.putLong(context, "rate_us_later_timestamp", System.currentTimeMillis());
    }
}

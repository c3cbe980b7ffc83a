package com.draveto.module.smartapp.base;

import android.content.Context;

import org.json.JSONObject;

import lib.common.app.assets.AssetConfig;
import lib.common.app.config.RemoteConfig;
import lib.common.core.prefs.PrefsUtils;

/**
 * When to ask for a rating: never again once rated; otherwise where rate_config (remote, else the
 * asset) has a condition for the position, once its days have passed since the first start and
 * since the last "later".
 */
public class RateHelper {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static boolean shouldShowRate(Context context, String position) {
        if (PrefsUtils.getBoolean(context, "rate_us_rated", false)) {
            return false;
        }
        JSONObject condition;
        try {
            String config = RemoteConfig.contains(context, "rate_config") ? RemoteConfig.getString(context, "rate_config")
                    : AssetConfig.readText(context, "rate_config.json");
            condition = new JSONObject(config).optJSONObject(position);
        } catch (Exception e) {
            // An unreadable or malformed config means the prompt is not shown.
            return false;
        }
        long now = System.currentTimeMillis();
        // A key missing from the condition reads as 0 days, so that check passes. A missing
        // timestamp reads as 0, so that check passes too. For example, days_after_later 3 with a
        // "later" at day 10 lets the prompt show again from day 13.
        return condition != null
                && now - PrefsUtils.getLong(context, "first_open_timestamp", 0) >= condition.optInt("days_after_first_open") * DAY
                && now - PrefsUtils.getLong(context, "rate_us_later_timestamp", 0) >= condition.optInt("days_after_later") * DAY;
    }

    public static void recordRated(Context context) {
        PrefsUtils.putBoolean(context, "rate_us_rated", true);
    }

    public static void recordLater(Context context) {
        PrefsUtils.putLong(context, "rate_us_later_timestamp", System.currentTimeMillis());
    }
}

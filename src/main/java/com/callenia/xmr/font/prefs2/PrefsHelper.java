package com.callenia.xmr.font.prefs2;

import android.content.Context;
import android.text.TextUtils;

import lib.core.utils.config.ConfigUtils;

/**
 * Every getter runs through getValue, which reads the remote config that the start-up update
 * check brought; a key it lacks gives the default.
 */
public class PrefsHelper {

    public static String getValue(Context context, String key) {
        return ConfigUtils.getString(context, key);
    }

    public static String getString(Context context, String key) {
        return getValue(context, key);
    }

    public static String getString(Context context, String key, String defaultValue) {
        String temp = getValue(context, key);
        return TextUtils.isEmpty(temp) ? defaultValue : temp;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String temp = getValue(context, key);
        // Only the exact lowercase "true" maps to true; any other non-empty value gives false.
        return TextUtils.isEmpty(temp) ? defaultValue : ("true".equals(temp));
    }


}

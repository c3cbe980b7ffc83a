package com.callenia.xmr.font.prefs2;

import android.content.Context;
import android.text.TextUtils;

/**
 * Every getter runs through getValue, which always returns null here, so the typed getters always
 * yield their defaults.
 */
public class PrefsHelper {

    public static String getValue(Context context, String key) {
        return null;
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

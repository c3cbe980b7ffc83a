/*
 * Reads and writes the app's default shared preferences through the application context. The
 * getters take the raw value from getAll() instead of using the typed getters, so a value stored
 * under another type is converted instead of throwing ClassCastException. The writers use apply(),
 * which stores asynchronously.
 */
package com.callenia.xmr.font.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, in the same default preferences the maker's module uses. The getters
 * also take a value stored as text.
 */
public class PrefUtils {
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static int getInt(Context context, String key, int defValue) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // Stored text "12" gives 12, and so does a stored long 12. A value such as 3.5, or
            // text that is not a whole number, gives defValue.
            return value == null ? defValue : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static String getString(Context context, String key, String defValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : value.toString();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = prefs(context).getAll().get(key);
        // Only "true" in any letter case gives true; any other stored value, such as 1 or "yes",
        // gives false.
        return value == null ? defValue : Boolean.parseBoolean(value.toString());
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}

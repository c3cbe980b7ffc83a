/*
 * Two independent helpers: one asks the ConnectivityManager whether an active network is
 * connected, the other joins a base and a path and appends URL-encoded query parameters.
 */
package com.callenia.xmr.font.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Map;

/** Network state and request addresses. */
public class NetUtil {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** base + path, with the parameters as an encoded query. */
    public static String buildUrl(String base, String path, Map<String, String> params) {
        // The two parts are joined as plain strings, so the caller supplies any slash between
        // them, e.g. "x/" and "y" give "x/y".
        Uri.Builder builder = Uri.parse(base + path).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}

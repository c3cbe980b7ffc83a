/*
 * Wraps blankj's PermissionUtils in a chained builder. The constructor rewrites the given names
 * into the form blankj takes. callback adapts the app's two-method callback onto the wrapped
 * request. request or start then sends it, so calls run as permission or request, then callback,
 * then request or start.
 */
package com.callenia.xmr.font.util;

import com.blankj.utilcode.constant.PermissionConstants;

/**
 * Asks the user for permissions through blankj's PermissionUtils, as permission(..).callback(..)
 * .request() or request(..).callback(..).start(). Permission groups are named as Android names them;
 * "AI_CHE_DIAN_NEED" names what the app needs at start: storage, for the font packages.
 */
public class PermissionUtils {
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private final com.blankj.utilcode.util.PermissionUtils request;

    /**
     * Rewrites the array in place, so an array the caller passed explicitly is changed too: the
     * app's start-up key becomes blankj's storage group and the group prefix is cut off, e.g.
     * "android.permission-group.CAMERA" becomes "CAMERA".
     */
    private PermissionUtils(String... permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if ("AI_CHE_DIAN_NEED".equals(permissions[i])) {
                permissions[i] = PermissionConstants.STORAGE;
            } else if (permissions[i].startsWith("android.permission-group.")) {
                permissions[i] = permissions[i].substring("android.permission-group.".length());
            }
        }
        request = com.blankj.utilcode.util.PermissionUtils.permission(permissions);
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * Builds exactly what permission builds; the second name only fits the
     * request(..).callback(..).start() chain style.
     */
    public static PermissionUtils request(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(final PermissionCallback callback) {
        request.callback(new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });
        return this;
    }

    public void request() {
        request.request();
    }

    /**
     * Sends the same request as request(); both names exist for the two chain styles.
     */
    public void start() {
        request.request();
    }
}

/*
 * Debounce for clicks, shared by all callers because its timestamp is static.
 */
package com.draveto.module.smartapp.style.defaultstyle;

public class ClickGuard {
    private static long lastClickTime = 0;

    public static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        // A rejected click does not reset the timer: clicks at 0, 300 and 600 ms give accept,
        // refuse, accept.
        if (currentClickTime - lastClickTime < 500L) {
            return true;
        } else {
            lastClickTime = currentClickTime;
            return false;
        }
    }
}

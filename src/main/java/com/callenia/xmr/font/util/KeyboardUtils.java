/*
 * Thin static wrappers that forward each soft-keyboard call to the blankj utility of the same
 * name, so callers import one class and nothing is kept between calls.
 */
package com.callenia.xmr.font.util;

import android.app.Activity;
import android.view.View;

/** The soft keyboard, through blankj's KeyboardUtils. */
public class KeyboardUtils {
    public interface KeyboardListener {
        void onKeyboardHeightChanged(int height);
    }

    public static void registerKeyboardListener(Activity activity, KeyboardListener listener) {
        // The method reference adapts KeyboardListener to blankj's soft-input listener, so each
        // height it reports reaches onKeyboardHeightChanged unchanged.
        com.blankj.utilcode.util.KeyboardUtils.registerSoftInputChangedListener(activity, listener::onKeyboardHeightChanged);
    }

    public static void showKeyboard(View view) {
        com.blankj.utilcode.util.KeyboardUtils.showSoftInput(view);
    }

    public static void hideKeyboard(View view) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(view);
    }

    public static void hideActivityKeyboard(Activity activity) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(activity);
    }
}

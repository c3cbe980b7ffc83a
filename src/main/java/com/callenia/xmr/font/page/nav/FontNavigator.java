package com.callenia.xmr.font.page.nav;

import android.app.Activity;

/** Where the left button of a home tab's action bar leads: back, out of the main screen. */
public class FontNavigator {
    /**
     * Has the same effect as the system back key for this activity.
     */
    public static void goBack(Activity activity) {
        activity.onBackPressed();
    }
}

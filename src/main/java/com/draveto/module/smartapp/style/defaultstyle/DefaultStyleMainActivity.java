/*
 * Main screen that shows a home popup ad and, on back press, a rating prompt or an exit popup. The
 * home popup is deferred: the popup listener sets a pending flag and posts a check 200 ms later,
 * and onResume runs the same check. The popup therefore shows only while the activity is resumed
 * and not finishing, and once per pending request.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.os.Handler;

public class DefaultStyleMainActivity extends DefaultStyleBaseActivity {

    /**
     * Created while the activity is constructed on the main thread, so the posted checks run
     * there.
     */
    private final Handler handler = new Handler();
    private boolean homePopupPending;
    private boolean resumed;

    private void scheduleHomePopup(boolean show) {
        homePopupPending = true;
        handler.postDelayed(this::showHomePopupIfReady, 200);
    }

    private void showHomePopupIfReady() {
        if (isFinishing()) {
            return;
        }
        if (!resumed) {
            return;
        }
        if (!homePopupPending) {
            return;
        }

        // The flag is cleared before showing, so a later onResume does not show the same popup
        // again.
        homePopupPending = false;
        getAdManager().showPopup("ad_popup_home_page");
    }

    @Override
    public void onBackPressed() {
        // rate us has higher priority than ad
        if (tryShowRateUs("rate_condition_exit_app")) {
            return;
        }

        // The exit popup's result is ignored; when the popup is shown, the back press is consumed
        // and the activity stays open.
        if (getAdManager().tryShowPopup("ad_popup_exit_app", result -> {
        })) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resumed = false;
        homePopupPending = false;

        getAdManager().preload("ad_popup_exit_app");
        getAdManager().setPopupListener("ad_popup_home_page",
                result -> scheduleHomePopup(result));
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        showHomePopupIfReady();
    }
}

package com.draveto.module.smartapp.base;

import androidx.fragment.app.DialogFragment;

import lib.common.core.analytics.AnalyticsManager;
import lib.common.core.analytics.AnalyticsSession;

/** Base of the module's dialogs that log what the user chose. */
public class BaseDialogFragment extends DialogFragment {
    /**
     * The session is taken once, when the dialog object is constructed.
     */
    private final AnalyticsSession analytics = AnalyticsManager.getSession();

    public BaseDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    public void logEvent(String eventName) {
        analytics.logEvent(eventName);
    }
}

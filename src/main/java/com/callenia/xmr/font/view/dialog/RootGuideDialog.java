package com.callenia.xmr.font.view.dialog;

import android.app.Activity;
import android.view.View;

import com.callenia.xmr.font.R;

/** Tells how to get root when no root tool is installed. */
public class RootGuideDialog extends MessageDialog {
    public RootGuideDialog(Activity activity) {
        super(activity, R.string.root_guide);
        setTitle(R.string.root_help_title);
        // Only confirm remains, and its default listener just closes the dialog.
        cancelButton.setVisibility(View.GONE);
    }
}

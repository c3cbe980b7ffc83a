/*
 * A dialog in the app's dialog style that shows the loading layout with a message from a string
 * resource; since it is not cancelable, the caller must dismiss it.
 */
package com.callenia.xmr.font.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.callenia.xmr.font.R;

/** A spinner with a message, while the app works. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity, int messageRes) {
        super(activity, R.style.AppDialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        ((TextView) findViewById(R.id.message)).setText(messageRes);
    }
}

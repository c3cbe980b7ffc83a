/*
 * Base dialog with a title, a message and two public buttons, each of which dismisses until a
 * subclass or caller sets its own listener. Because the buttons are public, subclasses can hide
 * them or use their parents to insert views.
 */
package com.callenia.xmr.font.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.callenia.xmr.font.R;

/** A message with a confirm and a cancel button; each button closes the dialog until given a listener. */
public class MessageDialog extends Dialog {
    public final Button confirmButton;
    public final Button cancelButton;

    public MessageDialog(Activity activity, CharSequence message) {
        super(activity, R.style.AppDialog);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.message)).setText(message);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);
        confirmButton.setOnClickListener(v -> dismiss());
        cancelButton.setOnClickListener(v -> dismiss());
    }

    public MessageDialog(Activity activity, int messageRes) {
        this(activity, activity.getText(messageRes));
    }

    @Override
    public void setTitle(int titleRes) {
        // The override writes into the layout's title view rather than the window title, and makes
        // that view visible.
        TextView title = findViewById(R.id.title);
        title.setText(titleRes);
        title.setVisibility(TextView.VISIBLE);
    }
}

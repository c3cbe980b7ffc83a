/*
 * Reuses MessageDialog with no message and no confirm button, leaving cancel to close it. Each
 * addButton call inserts one button carrying the caller's listener, in the order the calls are
 * made.
 */
package com.callenia.xmr.font.view.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** A title and one button for each storage volume to choose; cancel closes it. */
public class StorageRootDialog extends MessageDialog {
    public StorageRootDialog(Activity activity, int titleRes) {
        super(activity, "");
        setTitle(titleRes);
        findViewById(com.callenia.xmr.font.R.id.message).setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    public View addButton(String label, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        ViewGroup root = (ViewGroup) confirmButton.getParent().getParent();
        // As in CheckboxDialog, the button goes just before the root's last child; it is returned
        // so the caller can change it later.
        root.addView(button, root.getChildCount() - 1);
        return button;
    }
}

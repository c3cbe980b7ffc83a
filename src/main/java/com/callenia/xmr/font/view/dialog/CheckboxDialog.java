/*
 * Reuses MessageDialog's layout with an empty, hidden message and inserts check boxes above the
 * last row. The confirm button keeps its dismiss listener until the caller replaces it through
 * getConfirmButton.
 */
package com.callenia.xmr.font.view.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** A title, a list of check boxes and a confirm button that the caller gives its action. */
public class CheckboxDialog extends MessageDialog {
    public CheckboxDialog(Activity activity, int titleRes) {
        super(activity, "");
        setTitle(titleRes);
        findViewById(com.callenia.xmr.font.R.id.message).setVisibility(View.GONE);
    }

    public void addCheckbox(int textRes, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox box = new CheckBox(getContext());
        box.setText(textRes);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
        // Inserting at childCount - 1 puts each new box just before the root's last child, so
        // boxes keep the order in which they were added.
        ViewGroup root = (ViewGroup) confirmButton.getParent().getParent();
        root.addView(box, root.getChildCount() - 1);
    }

    public View getConfirmButton() {
        return confirmButton;
    }
}

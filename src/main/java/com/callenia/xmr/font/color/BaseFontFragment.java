/*
 * Base for the editor's pages: caches the hosting EditTextActivity on attach so subclasses reach
 * it through the activity field, and offers an empty preview hook.
 */
package com.callenia.xmr.font.color;

import android.content.Context;

import com.callenia.xmr.font.ui.activity.EditTextActivity;

public abstract class BaseFontFragment extends BaseFragment {

    protected EditTextActivity activity;

    public BaseFontFragment() {
        super();
    }

    protected EditTextActivity getEditActivity() {
        // Casts once and keeps the result; a host of any other activity type makes the cast throw
        // ClassCastException.
        if (activity == null) {
            activity = (EditTextActivity) getActivity();
        }
        return activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getEditActivity();
    }

    /** Redraws this page's preview of the sticker; pages without one keep this. */
    public void updatePreview() {
    }

}

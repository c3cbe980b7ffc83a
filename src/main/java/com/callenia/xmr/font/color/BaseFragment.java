/*
 * Fragment base holding package-visible modified and visible flags; the no-argument constructor
 * passes layout id 0 up, the other passes its id through, and the two mark methods set or clear
 * modified.
 */
package com.callenia.xmr.font.color;

import com.draveto.module.smartapp.app.DefaultStyleAppFragment;

public class BaseFragment extends DefaultStyleAppFragment {

    boolean modified = false;
    boolean visible = false;

    public BaseFragment() {
        super(0);
    }

    public void clearModified() {
        modified = false;
    }

    public void markModified() {
        modified = true;
    }

    public BaseFragment(int layoutId) {
        super(layoutId);
    }
}

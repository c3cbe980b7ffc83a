/*
 * Pass-through subclass of DefaultStyleBaseFragment that forwards both constructors unchanged: one
 * takes no layout, the other takes a layout resource id.
 */
package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleBaseFragment;

public class DefaultStyleAppFragment extends DefaultStyleBaseFragment {
    public DefaultStyleAppFragment() {
        super();
    }

    public DefaultStyleAppFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}

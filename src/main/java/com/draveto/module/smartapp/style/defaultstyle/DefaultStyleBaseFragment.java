/*
 * Pass-through subclass of BaseFragment with the same no-argument and layout-id constructors.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import com.draveto.module.smartapp.base.BaseFragment;

public class DefaultStyleBaseFragment extends BaseFragment {
    public DefaultStyleBaseFragment() {
        super();
    }

    public DefaultStyleBaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}

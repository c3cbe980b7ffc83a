/*
 * Inflates the user-center placeholder layout through BaseFragment and adds no behavior of its
 * own, since onViewCreated only defers to the superclass.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;

public class UserCenterPlaceholderFragment extends BaseFragment {

    public UserCenterPlaceholderFragment() {
        super(LayoutIds.fragment_user_center_placeholder);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

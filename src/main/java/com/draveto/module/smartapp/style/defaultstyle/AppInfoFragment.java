/*
 * Shows technical identifiers of the running app and links to the privacy policy. The package name
 * comes from the context, the app id from AppConfig and the numeric version code from AppInfo.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.BaseFragment;

public class AppInfoFragment extends BaseFragment {

    public AppInfoFragment() {
        super(LayoutIds.fragment_app_info);
    }

    /**
     * Opens the policy from the hosting activity; requireActivity throws if the fragment is no
     * longer attached.
     */
    private void onPrivacyClicked(View view) {
        PageNavigator.openPrivacyPolicy(requireActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvPackageName = view.findViewById(ViewIds.package_name);
        tvPackageName.setText(requireContext().getPackageName());

        TextView tvAppId = view.findViewById(ViewIds.app_id);
        tvAppId.setText(AppConfig.getInstance().appId);

        TextView tvVersionCode = view.findViewById(ViewIds.version_code);
        // The version code is turned into text first, because passing an int to setText would be
        // read as a string resource id.
        tvVersionCode.setText(String.valueOf(AppInfo.getVersionCode(requireContext())));

        View btnViewPrivacyPolicy = view.findViewById(ViewIds.btn_privacy_policy);
        btnViewPrivacyPolicy.setOnClickListener(this::onPrivacyClicked);
    }

}

package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.PrivacyHelper;

public class AppInfoFragment extends BaseFragment {

    public AppInfoFragment() {
        super(Layouts.fragment_app_info);
    }

    private void onPrivacyClicked(View view) {
        PrivacyHelper.openPolicy(requireActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvPackageName = view.findViewById(Ids.package_name);
        tvPackageName.setText(requireContext().getPackageName());

        TextView tvAppId = view.findViewById(Ids.app_id);
        tvAppId.setText(AppConfig.getInstance().appId);

        TextView tvVersionCode = view.findViewById(Ids.version_code);
        tvVersionCode.setText(String.valueOf(AppInfo.getVersionCode(requireContext())));

        View btnViewPrivacyPolicy = view.findViewById(Ids.btn_privacy_policy);
        btnViewPrivacyPolicy.setOnClickListener(this::onPrivacyClicked);
    }

}

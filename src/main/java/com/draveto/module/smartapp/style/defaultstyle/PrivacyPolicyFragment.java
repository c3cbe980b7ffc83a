/*
 * Consent gate at startup. If the first-install flag is set, or consent is already stored, it
 * moves straight to the next navigation destination. Otherwise it shows the app name and icon
 * behind a PrivacyConsentDialog. Agreeing stores consent and moves on; declining finishes the
 * activity. The dialog therefore appears on each visit until consent is given.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.AppInfo;

import lib.common.core.prefs.PrefsUtils;

/**
 * 隐私政策判断逻辑：
 *
 * 设置了 first_install_versioncode 标记时，设置已同意，跳过询问环节
 * 发现已同意，跳过询问环节
 * 否则显示隐私政策对话框
 * */

public class PrivacyPolicyFragment extends Fragment {

    public PrivacyPolicyFragment() {
        super(LayoutIds.fragment_privacy_policy);
    }

    /**
     * Uses the activity-level controller of nav_host_fragment, so the layout must host that id and
     * the current destination must define action_next.
     */
    protected void navigateToNext() {
        Navigation.findNavController(
                requireActivity(),
                ViewIds.nav_host_fragment
        ).navigate(ViewIds.action_next);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read as a boolean that defaults to false, so a missing key falls through to the stored
        // consent check.
        if (PrefsUtils.getBoolean(requireContext(), "first_install_versioncode", false)) {
            // 首次安装，直接同意
            PrefsUtils.putBoolean(requireContext(), "privacy_policy_approved", true);
        }

        // 已同意隐私条款
        if (PrefsUtils.getBoolean(requireContext(), "privacy_policy_approved", false)) {
            navigateToNext();
        } else {
            TextView tvAppName = view.findViewById(ViewIds.privacy_app_name);
            tvAppName.setText(AppInfo.getAppName(requireContext()));
            ImageView ivAppIcon = view.findViewById(ViewIds.app_icon);
            ivAppIcon.setImageDrawable(AppInfo.getIcon(requireContext()));

            // Shown as a child fragment, so the dialog is tied to this fragment's lifecycle.
            PrivacyConsentDialog dialog = new PrivacyConsentDialog();
            dialog.setListener(new PrivacyConsentDialog.ConsentListener() {
                @Override
                public void onAgree() {
                    // Consent is saved before navigating, so a later start skips the dialog.
                    PrefsUtils.putBoolean(requireContext(), "privacy_policy_approved", true);
                    navigateToNext();
                }

                @Override
                public void onDecline() {
                    requireActivity().finish();
                }
            });
            dialog.show(getChildFragmentManager(), "privacyPolicy");
        }
    }
}

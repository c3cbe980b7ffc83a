package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.AppInfo;

public class SettingsFragment extends PreferenceFragmentCompat {

    private boolean onVipCenterClick(Preference preference) {
        PageNavigator.openVipCenter(requireActivity());
        return true;
    }

    private boolean onPrivacySettingsClick(Preference preference) {
        Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", PrivacySettingsFragment.class.getName());
        startActivity(intent);
        return true;
    }

    private boolean onFeedbackClick(Preference preference) {
        PageNavigator.openFeedbackPage(requireActivity());
        return true;
    }

    private boolean onRateUsClick(Preference preference) {
        PageNavigator.gotoMarket(requireActivity());
        return true;
    }

    private boolean onAboutClick(Preference preference) {
        PageNavigator.openAboutPage(requireActivity());
        return true;
    }

    private void onRemoveAdsResult(Preference preference, boolean result) {
        if (result) {
            k().L0(preference);
        }
    }

    private boolean onRemoveAdsClick(Preference preference, Preference removeAds) {
        RemoveAdsUtils.showRemoveAdsDialog(requireActivity(), (result) -> onRemoveAdsResult(preference, result));
        return true;
    }

    private boolean onUserCenterClick(Preference preference) {
        PageNavigator.openUserCenter(requireActivity());
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int styleId = DialogStyleIds.secondaryStyleRes;
        w(styleId, rootKey);
        Preference userCenter = d("user_center");
        if (userCenter != null) {
            boolean enabled = PageNavigator.isUserCenterEnabled(requireContext());
            if (enabled) {
                userCenter.r0((preference) -> onUserCenterClick(preference));
            } else {
                k().L0(userCenter);
            }
        }

        Preference vipCenter = d("vip_center");
        if (vipCenter != null) {
            boolean enabled = PageNavigator.isVipCenterEnabled(requireContext());
            if (enabled) {
                vipCenter.r0((preference) -> onVipCenterClick(preference));
            } else {
                k().L0(vipCenter);
            }
        }

        Preference privacySettings = d("privacy_settings");
        if (privacySettings != null) {
            privacySettings.r0((preference) -> onPrivacySettingsClick(preference));
        }

        final Preference feedback = d("feedback");
        if (feedback != null) {
            feedback.r0((preference) -> onFeedbackClick(preference));
        }

        Preference rateUs = d("rate_us");
        if (rateUs != null) {
            AppConfig appConfig = AppConfig.getInstance();
            if (appConfig.rateUsEnabled) {
                rateUs.r0((preference) -> onRateUsClick(preference));
            } else {
                k().L0(rateUs);
            }
        }

        Preference about = d("about");
        if (about != null) {
            String appVersionStr = AppInfo.getVersionName(requireContext());
            about.t0(getString(StringIds.appVersion, appVersionStr));
            about.r0((preference) -> onAboutClick(preference));
        }

        final Preference removeAds = d("remove_ads");
        if (removeAds != null) {
            boolean shouldShow = RemoveAdsUtils.shouldShowAds(requireActivity());
            if (shouldShow) {
                removeAds.r0((preference) -> onRemoveAdsClick(removeAds, preference));
            } else {
                k().L0(removeAds);
            }
        }
    }
}

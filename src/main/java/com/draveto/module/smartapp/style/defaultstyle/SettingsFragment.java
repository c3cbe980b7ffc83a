/*
 * Builds the main settings list from a preference resource and wires each entry to its page or
 * action. Entries tied to a feature are removed from the screen when that feature is off. Each
 * entry is looked up by key and skipped when absent. Click handlers return true to mark the click
 * as handled.
 */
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

    /**
     * Privacy settings have no PageNavigator helper, so the host intent is built here in the same
     * way.
     */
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

    /**
     * Removes the entry only after the dialog reports success; a false result leaves it for
     * another try.
     */
    private void onRemoveAdsResult(Preference preference, boolean result) {
        if (result) {
            getPreferenceScreen().removePreference(preference);
        }
    }

    private boolean onRemoveAdsClick(Preference preference, Preference removeAds) {
        // The listener passes removeAds as the first argument, so the entry removed on success is
        // the remove-ads entry itself.
        RemoveAdsUtils.showRemoveAdsDialog(requireActivity(), (result) -> onRemoveAdsResult(preference, result));
        return true;
    }

    private boolean onUserCenterClick(Preference preference) {
        PageNavigator.openUserCenter(requireActivity());
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(DialogStyleIds.settingsScreen, rootKey);
        Preference userCenter = findPreference("user_center");
        if (userCenter != null) {
            // isUserCenterEnabled returns true for every context, so this entry is kept.
            boolean enabled = PageNavigator.isUserCenterEnabled(requireContext());
            if (enabled) {
                userCenter.setOnPreferenceClickListener((preference) -> onUserCenterClick(preference));
            } else {
                getPreferenceScreen().removePreference(userCenter);
            }
        }

        Preference vipCenter = findPreference("vip_center");
        if (vipCenter != null) {
            // Removed when the pay config has no products.
            boolean enabled = PageNavigator.isVipCenterEnabled(requireContext());
            if (enabled) {
                vipCenter.setOnPreferenceClickListener((preference) -> onVipCenterClick(preference));
            } else {
                getPreferenceScreen().removePreference(vipCenter);
            }
        }

        Preference privacySettings = findPreference("privacy_settings");
        if (privacySettings != null) {
            privacySettings.setOnPreferenceClickListener((preference) -> onPrivacySettingsClick(preference));
        }

        final Preference feedback = findPreference("feedback");
        if (feedback != null) {
            feedback.setOnPreferenceClickListener((preference) -> onFeedbackClick(preference));
        }

        Preference rateUs = findPreference("rate_us");
        if (rateUs != null) {
            AppConfig appConfig = AppConfig.getInstance();
            // Rating is offered only when the app config flag is set.
            if (appConfig.rateUsEnabled) {
                rateUs.setOnPreferenceClickListener((preference) -> onRateUsClick(preference));
            } else {
                getPreferenceScreen().removePreference(rateUs);
            }
        }

        Preference about = findPreference("about");
        if (about != null) {
            String appVersionStr = AppInfo.getVersionName(requireContext());
            // The summary shows the version name through the appVersion format string.
            about.setSummary(getString(StringIds.appVersion, appVersionStr));
            about.setOnPreferenceClickListener((preference) -> onAboutClick(preference));
        }

        final Preference removeAds = findPreference("remove_ads");
        if (removeAds != null) {
            // Shown only when ads are on, the user is not VIP, and a remove_ads pay position
            // exists, as RemoveAdsUtils.shouldShowAds decides.
            boolean shouldShow = RemoveAdsUtils.shouldShowAds(requireActivity());
            if (shouldShow) {
                removeAds.setOnPreferenceClickListener((preference) -> onRemoveAdsClick(removeAds, preference));
            } else {
                getPreferenceScreen().removePreference(removeAds);
            }
        }
    }
}

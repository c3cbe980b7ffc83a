/*
 * Hosts the privacy preferences inside a layout with a banner ad. The outer fragment places a
 * PrivacyPreferenceFragment in its preference container and shows a banner. The inner fragment
 * links to the policy and terms pages and toggles personalized ads.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.draveto.module.smartad.AdController;
import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartapp.base.BaseFragment;

import lib.core.utils.config.ConfigUtils;

public class PrivacySettingsFragment extends BaseFragment {
    public PrivacySettingsFragment() {
        super(LayoutIds.fragmentPrivacySettings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is added only on first creation. After recreation the child fragment manager
        // restores the existing child, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.preferenceContainer, new PrivacyPreferenceFragment())
                    .commit();
        }

        getAdManager().showBanner((ViewGroup) view.findViewById(ViewIds.adContainer));
    }

    /**
     * Public and static so the fragment framework can re-create it through its no-argument
     * constructor.
     */
    public static class PrivacyPreferenceFragment extends PreferenceFragmentCompat {

        private boolean onPrivacyPolicyClick(Preference preference) {
            PageNavigator.openPrivacyPolicy(requireActivity());
            // Returning true marks the click as handled.
            return true;
        }

        private boolean onTermsClick(Preference preference) {
            PageNavigator.openTermsOfService(requireActivity());
            return true;
        }

        /**
         * Binds a fresh controller just for this change and releases it right after the update.
         * Returning true lets the switch store the new value.
         */
        private boolean onAdsPersonalInfoChange(Preference preference, Object newValue) {
            final AdController adManager = AdManager.getController();
            adManager.bind(this);
            // A SwitchPreference reports its new state as a Boolean, so the unboxing cast holds.
            boolean allowPersonalInfo = (boolean) newValue;
            adManager.setPersonalizedAds(allowPersonalInfo);
            adManager.release();
            return true;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Each entry is looked up by key and skipped when the screen resource lacks it.
            setPreferencesFromResource(DialogStyleIds.privacySettingsScreen, rootKey);
            Preference privacyPolicy = findPreference("privacy_policy");
            if (privacyPolicy != null) {
                privacyPolicy.setOnPreferenceClickListener((preference) -> onPrivacyPolicyClick(preference));
            }

            Preference termsService = findPreference("terms_service");
            if (termsService != null) {
                termsService.setOnPreferenceClickListener((preference) -> onTermsClick(preference));
            }

            SwitchPreference adsUsePersonalInfo = (SwitchPreference) findPreference("ads_use_personal_info");
            if (adsUsePersonalInfo != null) {
                // 如果配置了广告，则显示此设置，否则，从列表中移除此项
                String configText = ConfigUtils.getString(requireContext(), "ads_config");
                boolean configured = !TextUtils.isEmpty(configText);
                if (configured) {
                    adsUsePersonalInfo.setOnPreferenceChangeListener((preference, newValue) -> onAdsPersonalInfoChange(preference, newValue));
                } else {
                    getPreferenceScreen().removePreference(adsUsePersonalInfo);
                }
            }
        }
    }
}

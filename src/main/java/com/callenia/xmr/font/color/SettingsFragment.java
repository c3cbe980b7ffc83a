package com.callenia.xmr.font.color;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import com.callenia.xmr.font.R;
import com.draveto.module.smartapp.style.defaultstyle.PageNavigator;

/**
 * Places the preference screen and the navigation fragment in child containers, and shows a banner
 * below them.
 */
public class SettingsFragment extends BaseFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    public SettingsFragment() {
        super(2131427418);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Children are added only on first creation. After recreation, the child fragment manager
        // restores them itself, and adding them again would duplicate them.
        if(savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                .replace(R.id.settings_parent, new SettingsPreferenceFragment())
                .commit();

            getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_navigation, PageNavigator.createSettingsFragment())
                .commit();
        }

        getAdManager().showBanner((ViewGroup) view.findViewById(2131230845));
    }

    public static class SettingsPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(2131886084, rootKey);
        }
    }
}

/*
 * Opens the module's pages from an Activity. Most helpers start SmartFragmentActivity with the
 * class name of the fragment to host under "extra_fragment_class_name". The web pages also pass a
 * PageData value under "extra_data" for WebFragment to load. gotoMarket instead points a market:
 * link at the app's own package, and two flags tell the settings screen which entries to keep. The
 * helpers share no state and can be called in any order.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.draveto.module.smartapp.base.PageData;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebFragment;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterPlaceholderFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

public class PageNavigator {

    /**
     * Returns the settings screen as a bare fragment for a host to embed, rather than launching an
     * activity.
     */
    public static Fragment createSettingsFragment() {
        return new SettingsFragment();
    }

    public static void openAboutPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", AboutFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void openFeedbackPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", FeedbackFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void gotoMarket(Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketIntent);
        } catch (Exception e) {
            Log.e("DefaultStylePageUtils", "gotoMarket failed", e);
        }
    }

    public static void openAppInfoPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", AppInfoFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Uses the same host as the other pages, but WebFragment needs the extra_data payload to know
     * what to show. openTermsOfService and openAdditionalPage differ only in which PageData
     * factory they call.
     */
    public static void openPrivacyPolicy(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", WebFragment.class.getName());
        intent.putExtra("extra_data", PageData.privacyPolicy(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    public static void openTermsOfService(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", WebFragment.class.getName());
        intent.putExtra("extra_data", PageData.termsOfService(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    public static void openUserCenter(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", UserCenterPlaceholderFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void openVipCenter(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", VipCenterFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void openAdditionalPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", WebFragment.class.getName());
        intent.putExtra("extra_data", PageData.additionalPage(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    /**
     * Reports whether the payment config has products, reading a fresh PayConfig on each call.
     * SettingsFragment removes the VIP entry when this is false.
     */
    public static boolean isVipCenterEnabled(Context context) {
        PayConfig payConfig = new PayConfig(context);
        return payConfig.hasProducts();
    }

    /**
     * Returns true for every context, so the user center entry is kept in settings.
     */
    public static boolean isUserCenterEnabled(Context context) {
        return true;
    }
}

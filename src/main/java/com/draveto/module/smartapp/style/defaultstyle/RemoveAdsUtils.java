/*
 * Decides whether the remove-ads offer applies and wires a view or a caller to RemoveAdsDialog. A
 * bound view is hidden once the dialog reports success.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartapp.style.defaultstyle.membership.storage.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;

import lib.core.utils.prefs.PrefsUtils;

public class RemoveAdsUtils {

    public static void bindRemoveAdsButton(FragmentActivity activity, View view) {
        boolean shouldShowAds = shouldShowAds(activity);
        if (!shouldShowAds) {
            view.setVisibility(View.GONE);
            return;
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // Checks again on click, since settings or VIP status may have changed after binding; a
        // stale button just hides.
        view.setOnClickListener((v) -> {
            boolean shouldShow = shouldShowAds(activity);
            if (!shouldShow) {
                view.setVisibility(View.GONE);
                return;
            }
            showRemoveAdsDialog(activity, (result) -> {
                if (result) {
                    view.setVisibility(View.GONE);
                }
            });
        });
    }

    public static void showRemoveAdsDialog(FragmentActivity activity, RemoveAdsCallback callback) {
        RemoveAdsDialog dialog = new RemoveAdsDialog();
        dialog.setListener((result) -> {
            // A null callback is allowed; the result is then dropped.
            if (callback != null) {
                callback.onResult(result);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "removeAdsDialog");
    }

    /**
     * Returns true only when the "ads_enabled" preference is on (default true), the user has no
     * valid VIP, and the pay config has a "remove_ads" position. Each check can short-circuit to
     * false.
     */
    public static boolean shouldShowAds(FragmentActivity activity) {
        boolean adsEnabled = PrefsUtils.getBoolean(activity, "ads_enabled", true);
        if (!adsEnabled) {
            return false;
        }

        boolean vipUser = UserPrefs.isVipValid(activity);
        if (vipUser) {
            return false;
        }

        PayConfig payConfig = new PayConfig(activity);
        return payConfig.containsPosition("remove_ads");
    }

    interface RemoveAdsCallback {
        void onResult(boolean result);
    }
}

/*
 * Runs the startup chain on every resume: an update check, then a pay-info check, then ad setup,
 * then a switch to the configured main activity. Each step passes a boolean to the next through
 * InitCallback. The chain stops without notice at any step that reports failure or finds the
 * fragment detached. Update status 200 or 404 continues the chain, with 404 first resetting local
 * data. Any other status shows a non-cancelable dialog whose cancel button continues and whose
 * other button opens Wi-Fi settings.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.DataResetHelper;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;

import lib.common.core.prefs.PrefsUtils;
import lib.common.core.update.UpdateManager;

public class StartLoadingFragment extends Fragment {

    public StartLoadingFragment() {
        super(LayoutIds.fragment_start_loading);
    }

    private void startMainActivity() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, AppConfig.getInstance().mainActivityClass);
        // FLAG_ACTIVITY_FORWARD_RESULT passes any pending result request of this activity on to
        // the main activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        // Finishing the host and passing 0, 0 removes the loading screen from the back stack with
        // no transition animation.
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    private void initAds(InitCallback callback) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        boolean disableAds = false;

        // Any exception here leaves disableAds false, so ads stay allowed.
        try {
            Intent intent = requireActivity().getIntent();
            disableAds = intent.getBooleanExtra("disable_ads", false);
        } catch (Exception e) {
            // intent is null
        }

        // VIP有效、设置了不显示广告或Intent要求禁用广告时，就不显示广告
        if (UserPrefs.isVipValid(context) || !PrefsUtils.getBoolean(context, "ads_enabled", true) || disableAds) {
            AdManager.disableAds(context);
        } else {
            AdManager.loadAds(context);
        }

        // The session is initialized in both branches, so the chain continues whether ads were
        // loaded or disabled.
        AdManager.getSession().init(context, success -> callback.onResult(success));
    }

    private void checkUpdate(InitCallback callback) {
        UpdateManager updator = new UpdateManager(requireActivity());
        updator.update(
                AppConfig.getInstance().updateUrl,
                AppConfig.getInstance().appId,
                AppInfo.getVersionCode(requireContext()),
                statusCode -> handleUpdateResult(callback, statusCode)
        );
    }

    private void checkPermissions(InitCallback callback) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Pay info is queried again only when the system time is flagged as changed; otherwise the
        // step passes at once.
        if (UserPrefs.isSystemTimeChanged(activity.getApplicationContext())) {
            AccountActions.queryUserPayInfo(
                    activity,
                    (success, info) -> callback.onResult(success)
            );
        } else {
            callback.onResult(true);
        }
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void handleUpdateResult(InitCallback callback, int statusCode) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (statusCode) {
            case 200:
                callback.onResult(true);
                break;

            case 404:
                // Status 404 still lets startup continue, but stored data is reset through
                // DataResetHelper first.
                DataResetHelper.reset(activity.getApplicationContext());

                callback.onResult(true);
                break;

            default:
                // No dialog is shown while the activity is finishing, and in that case the chain
                // ends here.
                if (!activity.isFinishing()) {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(StringIds.update_check_failed)
                            .setNegativeButton(android.R.string.cancel,
                                    (dialogInterface, which) -> callback.onResult(true))
                            .setPositiveButton(StringIds.wifi_settings,
                                    (dialogInterface, which) -> openWifiSettings(dialogInterface, which))
                            .create();
                    // Choosing Wi-Fi settings does not call the callback; when the user comes
                    // back, onResume starts the chain again from the update check.
                    dialog.show();
                }

                break;
        }
    }

    private void onAdsInitialized(boolean success) {
        // Whether ad initialization succeeded is ignored: the main activity opens either way.
        startMainActivity();
    }

    private void onPermissionsChecked(boolean success) {
        if (success) {
            initAds(this::onAdsInitialized);
        }
    }

    private void onUpdateChecked(boolean success) {
        if (success) {
            checkPermissions(this::onPermissionsChecked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only exceptions thrown while starting the check are caught; failures inside later
        // callbacks are not caught here.
        try {
            checkUpdate(this::onUpdateChecked);
        } catch (Exception e) {
            Log.e("StartLoadingFragment", "init failed", e);
        }
    }

    /**
     * Step callback; passing false stops the chain at the receiving handler.
     */
    interface InitCallback {
        void onResult(boolean success);
    }

}

/*
 * Adds two gates on top of BaseActivity. requireUnlock decides whether a feature position runs at
 * once or first goes through a reward, pay or unlock dialog. tryShowRateUs shows the rating dialog
 * when RateHelper allows it. The callback runs at once for VIP users, when ads are switched off,
 * when the position is already unlocked, or when the position needs no payment and no reward ad is
 * ready. Otherwise it runs only after the chosen dialog reports success.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Context;
import android.content.SharedPreferences;

import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.base.RateHelper;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;

import lib.common.core.prefs.PrefsUtils;

public class DefaultStyleBaseActivity extends BaseActivity {

    /**
     * Unlock flags are stored per position as booleans in the pay_manager_pref file; a position
     * that was never written counts as locked.
     */
    public boolean isUnlocked(Context context, String position) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE);
        return sp.getBoolean(position, false);
    }

    public void requireUnlock(String position, DoneCallback callback) {
        if (UserPrefs.isVipValid(this)
                || !PrefsUtils.getBoolean(this, "ads_enabled", true) // 不显示广告
                || isUnlocked(this, position)) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        // Positions listed in PayConfig need payment: if a reward ad is ready the reward dialog is
        // offered, otherwise the pay dialog is shown.
        final PayConfig payConfig = new PayConfig(getApplicationContext());
        final boolean needPay = payConfig.containsPosition(position);
        if (needPay) {
            if (getAdManager().isRewardReady(position)) {
                RewardDialog rewardDialog = new RewardDialog();
                rewardDialog.setPosition(position);
                rewardDialog.setListener(result -> {
                    // A failed or cancelled dialog leaves the callback uncalled, so the caller
                    // receives no signal in that case.
                    if (result && callback != null) {
                        callback.onDone();
                    }
                });
                rewardDialog.show(getSupportFragmentManager(), "payOrRewardDialog");
            } else {
                PayDialog payDialog = new PayDialog();
                payDialog.setPosition(position);
                payDialog.setListener(result -> {
                    if (result && callback != null) {
                        callback.onDone();
                    }
                });
                payDialog.show(getSupportFragmentManager(), "payDialog");
            }
        } else {
            // Positions not in PayConfig only offer an optional reward unlock; with no ad ready,
            // the feature is granted directly.
            if (getAdManager().isRewardReady(position)) {
                UnlockDialogFragment dialog = new UnlockDialogFragment();
                dialog.setPosition(position);
                dialog.setListener(new UnlockDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result && callback != null) {
                            callback.onDone();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "unlockDialog");
            } else {
                if (callback != null) {
                    callback.onDone();
                }
            }
        }
    }

    public boolean tryShowRateUs(String position) {
        // Returns whether the dialog was shown, so callers such as the back-press handler can skip
        // their own follow-up.
        if (RateHelper.shouldShowRate(this, position)) {
            new RateUsDialog().show(getSupportFragmentManager(), "rateUsDialog");
            return true;
        }
        return false;
    }
}

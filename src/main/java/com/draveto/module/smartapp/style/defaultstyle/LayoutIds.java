/*
 * Constants that copy the app's R.layout ids under the names the module's code uses. Some
 * constants keep the file's own name, while others use camel case, e.g. itemVipPlan for
 * item_vip_plan. A constant's name therefore does not always match its layout file.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import com.callenia.xmr.font.R;

/** Layouts of the module's pages and dialogs. */
public final class LayoutIds {
    /**
     * Each constant only copies an R.layout value; the layouts themselves, and the views the
     * module looks up in them, are defined in the app's resources.
     */
    public static final int activity_index = R.layout.activity_index;
    public static final int dialog_choice = R.layout.dialog_choice;
    public static final int dialog_unlock = R.layout.dialog_unlock;
    /**
     * Names mix styles from here: fragmentPrivacySettings stands for fragment_privacy_settings,
     * while fragment_about keeps the file's name.
     */
    public static final int fragmentPrivacySettings = R.layout.fragment_privacy_settings;
    public static final int fragmentVipCenter = R.layout.fragment_vip_center;
    public static final int fragment_about = R.layout.fragment_about;
    public static final int fragment_app_info = R.layout.fragment_app_info;
    public static final int fragment_feedback = R.layout.fragment_feedback;
    public static final int fragment_privacy_policy = R.layout.fragment_privacy_policy;
    public static final int fragment_start_loading = R.layout.fragment_start_loading;
    public static final int fragment_user_center_personal_info = R.layout.fragment_user_center_personal_info;
    public static final int fragment_user_center_placeholder = R.layout.fragment_user_center_placeholder;
    public static final int fragment_user_center_register = R.layout.fragment_user_center_register;
    public static final int fragment_user_center_reset_password = R.layout.fragment_user_center_reset_password;
    public static final int fragment_user_center_wechat_login = R.layout.fragment_user_center_wechat_login;
    public static final int itemVipPlan = R.layout.item_vip_plan;
    public static final int payOrRewardDialog = R.layout.pay_or_reward_dialog;
    public static final int privacyConsentDialog = R.layout.privacy_consent_dialog;
    public static final int rateUsDialog = R.layout.rate_us_dialog;
    public static final int removeAdsDialog = R.layout.remove_ads_dialog;
    public static final int requestVipDialog = R.layout.request_vip_dialog;
    public static final int userCenterLogin = R.layout.user_center_login;
    public static final int userCenterLoginRegister = R.layout.user_center_login_register;
}

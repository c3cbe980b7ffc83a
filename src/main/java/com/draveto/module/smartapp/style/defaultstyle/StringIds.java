/*
 * Gives module code one int constant per text it shows, each holding the id of the string resource
 * of the same name in the app's generated R class from the com.callenia.xmr.font package. Callers
 * pass these ids to whatever resolves resources, so the wording and its translations live in the
 * app's resources and the module only names them. The class is final and holds nothing but these
 * static fields.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import com.callenia.xmr.font.R;

/** Texts of the module. */
public final class StringIds {
    /**
     * Each field takes its resource's name exactly, in the resource's own mix of camelCase and
     * snake_case, so a text renamed or removed in the resources makes this class fail to compile
     * until the matching field is changed.
     */
    public static final int agreement_required = R.string.agreement_required;
    public static final int appVersion = R.string.appVersion;
    public static final int choice_price = R.string.choice_price;
    public static final int code_empty = R.string.code_empty;
    public static final int delete_account_message = R.string.delete_account_message;
    public static final int delete_account_title = R.string.delete_account_title;
    public static final int dialogPolicyText = R.string.dialogPolicyText;
    public static final int dialogTermsText = R.string.dialogTermsText;
    public static final int dialogWelcomeMessage = R.string.dialogWelcomeMessage;
    public static final int feedback_contact_empty = R.string.feedback_contact_empty;
    public static final int feedback_failed = R.string.feedback_failed;
    public static final int feedback_success = R.string.feedback_success;
    public static final int login = R.string.login;
    /**
     * Any placeholders inside a text, as in the names ending in Format, are defined by the
     * resource and not checked here; a caller that formats one must pass arguments that match it.
     */
    public static final int loginPhoneFormat = R.string.loginPhoneFormat;
    public static final int loginWechatFormat = R.string.loginWechatFormat;
    public static final int logout_confirm = R.string.logout_confirm;
    public static final int networkError = R.string.networkError;
    public static final int notLoggedIn = R.string.notLoggedIn;
    public static final int password_empty = R.string.password_empty;
    public static final int payOrRewardMessage = R.string.payOrRewardMessage;
    public static final int payOrRewardPay = R.string.payOrRewardPay;
    public static final int payOrRewardTitle = R.string.payOrRewardTitle;
    public static final int payOrRewardWatchVideo = R.string.payOrRewardWatchVideo;
    public static final int phoneEmptyMsg = R.string.phoneEmptyMsg;
    public static final int phoneInvalidMsg = R.string.phoneInvalidMsg;
    public static final int rateUsFeedback = R.string.rateUsFeedback;
    public static final int rateUsLater = R.string.rateUsLater;
    public static final int rateUsMessage = R.string.rateUsMessage;
    public static final int rateUsRate = R.string.rateUsRate;
    public static final int rateUsTitle = R.string.rateUsTitle;
    public static final int removeAdsButton = R.string.removeAdsButton;
    public static final int removeAdsMessage = R.string.removeAdsMessage;
    public static final int requestVipMessage = R.string.requestVipMessage;
    public static final int requestVipPay = R.string.requestVipPay;
    public static final int requestVipTitle = R.string.requestVipTitle;
    public static final int resendCode = R.string.resendCode;
    public static final int resend_countdown = R.string.resend_countdown;
    public static final int send_code = R.string.send_code;
    public static final int unlock_message = R.string.unlock_message;
    public static final int unlock_title = R.string.unlock_title;
    public static final int unlock_watch_reward = R.string.unlock_watch_reward;
    public static final int update_check_failed = R.string.update_check_failed;
    public static final int vipExpireFormat = R.string.vipExpireFormat;
    public static final int wifi_settings = R.string.wifi_settings;
}

/*
 * Keeps the signed-in user's account fields, login state and membership timing in the private
 * "user_info_pref" SharedPreferences file through small typed get and put helpers. The save
 * methods copy server responses into it and convert second timestamps to milliseconds.
 * savePayHistory also records a snapshot of server time, wall clock and elapsed realtime, which
 * isVipValid and isSystemTimeChanged later compare against the current clocks. Writes use apply,
 * so later reads in the process see new values at once while the disk write happens in the
 * background.
 */
package com.draveto.module.smartapp.style.defaultstyle.membership.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.draveto.module.smartapp.style.defaultstyle.pay.response.PayHistoryItem;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.PayHistoryResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.UserInfoResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserPrefs {

    /**
     * Removes every key in the file. Afterwards isLogin is false, and isVipValid returns false
     * because the expiry reads as 0.
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static String getCookie(Context context) {
        return getString(context, "key_cookie", "");
    }

    public static long getCreateTimestamp(Context context) {
        return getLong(context, "key_create_timestamp", 0);
    }

    public static String getDeviceId(Context context) {
        return getString(context, "key_device_id", "");
    }

    /**
     * Formats the stored expiry, held in milliseconds, as year/month/day in the default locale and
     * time zone. With no expiry stored it formats the epoch.
     */
    public static String getExpireDateText(Context context) {
        SimpleDateFormat formattimer = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return formattimer.format(new Date(getLong(context, "key_expire_time", 0)));
    }

    public static long getExpireTime(Context context) {
        return getLong(context, "key_expire_time", 0);
    }

    public static String getHeadImgUrl(Context context) {
        return getString(context, "key_head_img_url", "");
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public static int getLoginType(Context context) {
        return getInt(context, "key_login_type", 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    public static String getPhoneNumber(Context context) {
        return getString(context, "key_phone_number", "");
    }

    private static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static String getWechatNickname(Context context) {
        return getString(context, "key_wechat_nickname", "");
    }

    public static boolean isLogin(Context context) {
        return getBoolean(context, "key_is_login", false);
    }

    public static boolean isVipValid(Context context) {
        long expireTime = getExpireTime(context);
        if (expireTime == 0) return false;  // 用户没有购买过任何有效信息

        // elapsedRealtime counts from boot and ignores wall-clock changes, so setting the device
        // clock does not move this estimate. Example: server time 1,000,000 ms stored at elapsed
        // 50,000; at elapsed 80,000 the estimate is 1,030,000, which is then compared against the
        // expiry.
        long elapsedTime = SystemClock.elapsedRealtime();
        long prevElapsedTime = getLong(context, "key_elapsed_realtime", 0);
        // server time advanced by the time elapsed since it was stored
        long serverTime = getLong(context, "key_server_time", 0) + elapsedTime - prevElapsedTime;
        return serverTime < expireTime;
    }

    public static boolean isSystemTimeChanged(Context context) {
        long expireTime = getExpireTime(context);
        if (expireTime == 0) return false;  // 用户没有购买过任何有效信息
        long prevCurrentTime = getLong(context, "key_current_time", 0);
        long prevElapsedTime = getLong(context, "key_elapsed_realtime", 0);
        // Wall clock minus elapsed realtime gives the wall-clock instant of boot, which stays
        // fixed unless the clock is set. Example: stored 1,000,000 and 400,000 give 600,000. If
        // the clock now reads 1,220,000 at elapsed 500,000, the result is 720,000, which is off by
        // 120,000 ms. That exceeds the 60,000 ms limit, so the method returns true.
        long prevSystemTime = prevCurrentTime - prevElapsedTime;
        long currentTime = System.currentTimeMillis();
        long systemTime = currentTime - SystemClock.elapsedRealtime();
        return Math.abs(systemTime - prevSystemTime) > 1000 * 60 * 1;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setCookie(Context context, String cookie) {
        putString(context, "key_cookie", cookie);
    }

    public static void setCreateTimestamp(Context context, long timestamp) {
        putLong(context, "key_create_timestamp", timestamp);
    }

    public static void setDeviceId(Context context, String deviceId) {
        putString(context, "key_device_id", deviceId);
    }

    public static void setHeadImgUrl(Context context, String headImgUrl) {
        putString(context, "key_head_img_url", headImgUrl);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLogin(Context context, boolean isLogin) {
        putBoolean(context, "key_is_login", isLogin);
    }

    public static void setLoginType(Context context, int loginType) {
        putInt(context, "key_login_type", loginType);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setPhoneNumber(Context context, String phone) {
        putString(context, "key_phone_number", phone);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("user_info_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setUserId(Context context, long userId) {
        putLong(context, "key_user_id", userId);
    }

    public static void setWechatNickname(Context context, String wechatNickname) {
        putString(context, "key_wechat_nickname", wechatNickname);
    }

    /**
     * Copies the account fields from a login response; createTs arrives in seconds and is stored
     * in milliseconds. It does not touch the login flag, login type or membership keys.
     */
    public static void saveUserInfo(Context context, UserInfoResponse userInfoResponse) {
        setUserId(context, userInfoResponse.userId);
        setDeviceId(context, userInfoResponse.deviceUuid);
        setPhoneNumber(context, userInfoResponse.phoneNum);
        setHeadImgUrl(context, userInfoResponse.headImgUrl);
        setCreateTimestamp(context, userInfoResponse.createTs * 1000L);
    }

    /**
     * Rebuilds the expiry from the whole purchase history rather than adding to the stored one. A
     * null history leaves every key untouched, while an empty list stores expiry 0.
     */
    public static void savePayHistory(Context context, PayHistoryResponse payHistoryResponse) {
        List<PayHistoryItem> payHistory = payHistoryResponse.payHistory;
        if (payHistory == null) {
            return;
        }
        // Sorting by purchase time makes the stacking below follow the order of purchase. The sort
        // reorders the response's own list in place.
        Collections.sort(payHistory, (o1, o2) -> Long.compare(o1.buyTs, o2.buyTs));
        // purchases bought before the current expiry extend it, later ones start anew
        long expireTime = 0;
        for (int i = 0; i < payHistoryResponse.payHistory.size(); i++) {
            PayHistoryItem item = payHistoryResponse.payHistory.get(i);
            // The 24L makes the multiplication long, so large day counts do not overflow int.
            long extendTime = item.rechargeDays * 24L * 60 * 60 * 1000;
            long buyTime = item.buyTs * 1000L;
            // Example: a 30-day purchase at 100 s sets expiry 100,000 + 2,592,000,000 =
            // 2,592,100,000 ms. A second 30-day purchase at 200 s falls before that expiry, so the
            // expiry grows to 5,184,100,000.
            if (buyTime < expireTime) {
                expireTime += extendTime;
            } else {
                expireTime = buyTime + extendTime;
            }
        }
        // The clock snapshot is written together with the expiry, so the validity and clock-change
        // checks measure from the moment the history was fetched. serverTs arrives in seconds.
        putLong(context, "key_expire_time", expireTime);
        putLong(context, "key_current_time", System.currentTimeMillis());
        putLong(context, "key_elapsed_realtime", SystemClock.elapsedRealtime());
        putLong(context, "key_server_time", payHistoryResponse.serverTs * 1000L);
    }

    /**
     * Works like saveUserInfo but for the profile response, storing the WeChat nickname instead of
     * the phone number. createTime is converted from seconds.
     */
    public static void saveUserProfile(Context context, UserProfile userProfile) {
        setUserId(context, userProfile.userId);
        setDeviceId(context, userProfile.deviceUuid);
        setWechatNickname(context, userProfile.wechatNickname);
        setHeadImgUrl(context, userProfile.headImgUrl);
        setCreateTimestamp(context, userProfile.createTime * 1000L);
    }
}

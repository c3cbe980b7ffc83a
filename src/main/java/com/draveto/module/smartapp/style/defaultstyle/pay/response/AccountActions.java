package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.VipItem;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterPlaceholderFragment;
import com.draveto.module.smartad.AdManager;

import d.b0;

import java.util.ArrayList;
import java.util.List;

public class AccountActions {

    public static void preCheck(final Activity activity,
                                final String phoneNum,
                                final PreCheckCallback callback) {
        try {
            createApi(activity.getApplicationContext()).preCheck(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum
            ).X(new g.f_2<RegisterResponse>() {
                @Override
                public void a(g.d_2<RegisterResponse> call, g.t<RegisterResponse> response) {
                    RegisterResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<RegisterResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void sendSmsCode(final Activity activity,
                                   final String phoneNum,
                                   final SmsCodeCallback callback) {
        try {
            createApi(activity.getApplicationContext()).sendSmsCode(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum
            ).X(new g.f_2<StatusResponse>() {
                @Override
                public void a(g.d_2<StatusResponse> call, g.t<StatusResponse> response) {
                    StatusResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<StatusResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void resetPassword(final Activity activity,
                                     final String phoneNum,
                                     final String password,
                                     final String verifyCode,
                                     final ResetPasswordCallback callback) {
        try {
            createApi(activity.getApplicationContext()).resetPassword(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum,
                    ((b.c.a.e.b_2) null).d(password).toLowerCase(),
                    verifyCode
            ).X(new g.f_2<QueryResponse>() {
                @Override
                public void a(g.d_2<QueryResponse> call, g.t<QueryResponse> response) {
                    QueryResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<QueryResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void login(final Activity activity,
                             final String phoneNum,
                             final String password,
                             final String verifyCode,
                             final LoginCallback callback) {
        try {
            b.c.a.a.b_2.a_2 deviceInfo = ((b.c.a.a.b_2) null).c();
            createApi(activity.getApplicationContext()).login(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum,
                    ((b.c.a.e.b_2) null).d(password).toLowerCase(),
                    UserPrefs.getDeviceUuid(activity.getApplicationContext()),
                    deviceInfo.c(),
                    ((b.c.a.a.a_2) null).b(),
                    verifyCode
            ).X(new g.f_2<UserInfoResponse>() {
                @Override
                public void a(g.d_2<UserInfoResponse> call, g.t<UserInfoResponse> response) {
                    UserInfoResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        UserPrefs.setLoggedIn(activity.getApplicationContext(), true);
                        // 0: phone number login
                        UserPrefs.setLoginType(activity.getApplicationContext(), 0);
                        UserPrefs.saveLoginResult(activity.getApplicationContext(), resp);
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else if (resp != null && resp.isUnprocessable()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<UserInfoResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void wechatLogin(final Activity activity,
                                   final String code,
                                   final WechatLoginCallback callback) {
        try {
            b.c.a.a.b_2.a_2 deviceInfo = ((b.c.a.a.b_2) null).c();
            createApi(activity.getApplicationContext()).wechatLogin(
                    activity.getApplicationContext().getPackageName(),
                    code,
                    UserPrefs.getDeviceUuid(activity.getApplicationContext()),
                    deviceInfo.c(),
                    ((b.c.a.a.a_2) null).b()
            ).X(new g.f_2<UserProfile>() {
                @Override
                public void a(g.d_2<UserProfile> call, g.t<UserProfile> response) {
                    UserProfile resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        UserPrefs.setLoggedIn(activity.getApplicationContext(), true);
                        // 1: WeChat login
                        UserPrefs.setLoginType(activity.getApplicationContext(), 1);
                        UserPrefs.saveWechatUser(activity.getApplicationContext(), resp);
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<UserProfile> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void logout(final Activity activity, final LogoutCallback callback) {
        try {
            createApi(activity.getApplicationContext()).logout(
                    activity.getApplicationContext().getPackageName()
            ).X(new g.f_2<ResultResponse>() {
                @Override
                public void a(g.d_2<ResultResponse> call, g.t<ResultResponse> response) {
                    ResultResponse result = response.a();
                    if (result != null && result.isSuccess()) {
                        UserPrefs.clear(activity.getApplicationContext());
                        AdManager.refresh(activity.getApplicationContext());
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, result);
                    }
                }

                @Override
                public void b(g.d_2<ResultResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void delete(final Activity activity, final DeleteCallback callback) {
        try {
            createApi(activity.getApplicationContext()).delete(
                    activity.getApplicationContext().getPackageName()
            ).X(new g.f_2<ErrorResponse>() {
                @Override
                public void a(g.d_2<ErrorResponse> call, g.t<ErrorResponse> response) {
                    ErrorResponse result = response.a();
                    if (result != null && result.isSuccess()) {
                        UserPrefs.clear(activity.getApplicationContext());
                        AdManager.refresh(activity.getApplicationContext());
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, result);
                    }
                }

                @Override
                public void b(g.d_2<ErrorResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void queryUserPayInfo(final Activity activity, final PayInfoCallback callback) {
        try {
            createApi(activity.getApplicationContext()).queryUserPayInfo(
                    activity.getApplicationContext().getPackageName()
            ).X(new g.f_2<PayHistoryResponse>() {
                @Override
                public void a(g.d_2<PayHistoryResponse> call, g.t<PayHistoryResponse> response) {
                    PayHistoryResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        UserPrefs.savePayInfo(activity.getApplicationContext(), resp);
                        if (UserPrefs.isVip(activity.getApplicationContext()) && AdManager.isEnabled()) {
                            AdManager.disable(activity.getApplicationContext());
                        }
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<PayHistoryResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void fetchWechatConfig(final Activity activity,
                                         final WechatConfigCallback callback) {
        try {
            createApi(activity.getApplicationContext()).fetchWechatConfig(
                    activity.getApplicationContext().getPackageName()
            ).X(new g.f_2<AppIdResponse>() {
                @Override
                public void a(g.d_2<AppIdResponse> call, g.t<AppIdResponse> response) {
                    AppIdResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<AppIdResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void wechatPay(final Activity activity,
                                 final VipItem item,
                                 final WechatRechargeCallback callback) {
        try {
            final String rechargeType = "days" + item.days;
            final String rechargeName = String.format("%s(%s)",
                    AppInfo.getAppName(activity.getApplicationContext()), item.name);
            final String rechargeDays = String.valueOf(item.days);
            final String rechargePrice = String.valueOf(item.price);
            createApi(activity.getApplicationContext()).createWechatRechargeOrder(
                    activity.getApplicationContext().getPackageName(),
                    rechargeType,
                    rechargeName,
                    rechargeDays,
                    rechargePrice
            ).X(new g.f_2<WechatPayParams>() {
                @Override
                public void a(g.d_2<WechatPayParams> call, g.t<WechatPayParams> response) {
                    WechatPayParams resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<WechatPayParams> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void alipay(final Activity activity,
                              final VipItem item,
                              final RechargeCallback callback) {
        try {
            final String rechargeType = "days" + item.days;
            final String rechargeName = String.format("%s(%s)",
                    AppInfo.getAppName(activity.getApplicationContext()), item.name);
            final String rechargeDays = String.valueOf(item.days);
            final String rechargePrice = String.valueOf(item.price);
            createApi(activity.getApplicationContext()).createRechargeOrder(
                    activity.getApplicationContext().getPackageName(),
                    rechargeType,
                    rechargeName,
                    rechargeDays,
                    rechargePrice
            ).X(new g.f_2<PayUrlResponse>() {
                @Override
                public void a(g.d_2<PayUrlResponse> call, g.t<PayUrlResponse> response) {
                    PayUrlResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<PayUrlResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    public static void alipaySyncNotify(final Activity activity,
                                        final String alipayResult,
                                        final AlipayCallback callback) {
        try {
            createApi(activity.getApplicationContext()).syncAlipayResult(
                    activity.getApplicationContext().getPackageName(),
                    alipayResult
            ).X(new g.f_2<PlainResponse>() {
                @Override
                public void a(g.d_2<PlainResponse> call, g.t<PlainResponse> response) {
                    PlainResponse resp = response.a();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.a());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void b(g.d_2<PlainResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    private static AccountApi createApi(final Context context) {
        // cookies are kept as JSON in the user preferences
        b0 cm = new b0.a_2().e(new d.p() {
            @Override
            public List<d.m> a(d.x url) {
                List<d.m> cookies = new ArrayList<>();
                String stored = UserPrefs.getCookies(context);
                if (!TextUtils.isEmpty(stored)) {
                    cookies = new Gson().fromJson(stored, new TypeToken<ArrayList<d.m>>() {
                    }.getType());
                }
                return cookies;
            }

            @Override
            public void b(d.x url, List<d.m> cookies) {
                UserPrefs.saveCookies(context, new Gson().toJson(cookies));
            }
        }).b();
        g.u retrofit = new g.u.b_2()
                .f(cm)
                .a(g.z.a.a_2.f())
                .b(AppConfig.getInstance().baseUrl).d();
        return retrofit.b(AccountApi.class);
    }

    private static void showErrorDialog(final Activity activity, final BaseResponse response) {
        if (response == null) {
            showNetworkErrorDialog(activity);
            return;
        }

        switch (response.statusCode) {
            case 410:
                new AlertDialog.Builder(activity)
                        .g(response.desc)
                        .l(StringIds.login, (dialog, which) -> {
                            UserPrefs.setLoggedIn(activity.getApplicationContext(), false);
                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name",
                                    UserCenterPlaceholderFragment.class.getName());
                            intent.putExtra("extra_mode", 3);
                            activity.startActivity(intent);
                        })
                        .a().show();
                break;
            default:
                new AlertDialog.Builder(activity)
                        .g(response.desc)
                        .l(android.R.string.ok, (dialog, which) -> {
                        })
                        .a().show();
                break;
        }
    }

    private static void showNetworkErrorDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .f(StringIds.networkError)
                .l(android.R.string.ok, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                .a().show();
    }


    public interface PreCheckCallback {
        void onResult(boolean success, RegisterResponse response);
    }

    public interface SmsCodeCallback {
        void onResult(boolean success, StatusResponse response);
    }

    public interface ResetPasswordCallback {
        void onResult(boolean success, QueryResponse response);
    }

    public interface LoginCallback {
        void onResult(boolean success, UserInfoResponse response);
    }

    public interface WechatLoginCallback {
        void onResult(boolean success, UserProfile response);
    }

    public interface LogoutCallback {
        void onResult(boolean success, ResultResponse response);
    }

    public interface DeleteCallback {
        void onResult(boolean success, ErrorResponse response);
    }

    public interface PayInfoCallback {
        void onResult(boolean success, PayHistoryResponse response);
    }

    public interface WechatConfigCallback {
        void onResult(boolean success, AppIdResponse response);
    }

    public interface WechatRechargeCallback {
        void onResult(boolean success, WechatPayParams response);
    }

    public interface RechargeCallback {
        void onResult(boolean success, PayUrlResponse response);
    }

    public interface AlipayCallback {
        void onResult(boolean success, PlainResponse response);
    }
}

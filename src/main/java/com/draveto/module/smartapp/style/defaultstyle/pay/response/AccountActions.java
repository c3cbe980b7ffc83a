/*
 * Wraps every endpoint of AccountApi in a static method that takes an Activity and a typed
 * callback, then reacts to the reply on the device. Each public method builds a fresh client
 * through createApi, posts the app's package name plus its own fields, and enqueues the call. A
 * reply whose body is present and reports success reaches the callback as (true, body), in some
 * methods after login, pay or ad state is updated through UserPrefs and AdManager. Any other
 * outcome gives the callback (false, null) first, then a dialog from showErrorDialog or
 * showNetworkErrorDialog. Cookies carry over between calls only through UserPrefs, because each
 * client is new.
 */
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

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields and all methods are static, so separate calls share nothing except the data kept
 * in UserPrefs.
 */
public class AccountActions {

    /**
     * Posts the phone number to the pre-check endpoint and hands back the RegisterResponse. It
     * changes no local state. The try, success test, callback-then-dialog order and catch used
     * here repeat in every public method below.
     */
    public static void preCheck(final Activity activity,
                                final String phoneNum,
                                final PreCheckCallback callback) {
        try {
            createApi(activity.getApplicationContext()).preCheck(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum
            ).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                    RegisterResponse resp = response.body();
                    // Retrofit leaves body() null for a non-2xx HTTP status, so such replies also
                    // fall into the else branch. There showErrorDialog turns a null body into the
                    // network-error dialog, not the server's message.
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        // The callback runs before the dialog is built, so the caller can reset
                        // its own UI first. The server's desc text reaches the user only through
                        // the dialog, never through the callback.
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    showNetworkErrorDialog(activity);
                }
            });
        } catch (Exception e) {
            // Reached only when building or enqueuing the request throws, for example when
            // activity is null. In that case the caller learns of the failure but no dialog is
            // shown.
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Asks the server to send a verification code to phoneNum. It follows the same reply handling
     * as preCheck and stores nothing locally.
     */
    public static void sendSmsCode(final Activity activity,
                                   final String phoneNum,
                                   final SmsCodeCallback callback) {
        try {
            createApi(activity.getApplicationContext()).sendSmsCode(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum
            ).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    StatusResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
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

    /**
     * Sends a new password together with the verification code. The password is not sent as typed:
     * it goes through b.c.a.e.b_2.d and is then lowercased. login applies the same transform, so
     * changing it in only one place would send different values for the same typed password.
     */
    public static void resetPassword(final Activity activity,
                                     final String phoneNum,
                                     final String password,
                                     final String verifyCode,
                                     final ResetPasswordCallback callback) {
        try {
            createApi(activity.getApplicationContext()).resetPassword(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum,
                    b.c.a.e.b_2.d(password).toLowerCase(),
                    verifyCode
            ).enqueue(new Callback<QueryResponse>() {
                @Override
                public void onResponse(Call<QueryResponse> call, Response<QueryResponse> response) {
                    QueryResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<QueryResponse> call, Throwable t) {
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

    /**
     * Posts phone number, transformed password, verification code and three device values. The
     * values are passed positionally, so they must follow the parameter order of AccountApi.login:
     * device_uuid, device_platform, device_model. The reply can end three ways: a stored session,
     * an unprocessable reply passed on without storing, or an error.
     */
    public static void login(final Activity activity,
                             final String phoneNum,
                             final String password,
                             final String verifyCode,
                             final LoginCallback callback) {
        try {
            // Fetched inside the try, so if this lookup throws, the caller gets (false, null) and
            // no dialog appears.
            b.c.a.a.b_2.a_2 deviceInfo = b.c.a.a.b_2.c();
            createApi(activity.getApplicationContext()).login(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum,
                    b.c.a.e.b_2.d(password).toLowerCase(),
                    UserPrefs.getDeviceId(activity.getApplicationContext()),
                    deviceInfo.c(),
                    b.c.a.a.a_2.b(),
                    verifyCode
            ).enqueue(new Callback<UserInfoResponse>() {
                @Override
                public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                    UserInfoResponse resp = response.body();
                    // The login flag, login type and user info are written before the callback
                    // fires. Callback code that reads UserPrefs therefore already sees the new
                    // session.
                    if (resp != null && resp.isSuccess()) {
                        UserPrefs.setLogin(activity.getApplicationContext(), true);
                        // 0: phone number login
                        UserPrefs.setLoginType(activity.getApplicationContext(), 0);
                        UserPrefs.saveUserInfo(activity.getApplicationContext(), resp);
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else if (resp != null && resp.isUnprocessable()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<UserInfoResponse> call, Throwable t) {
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

    /**
     * Exchanges a WeChat code for a session. It sends the same three device values as login but no
     * phone number or password. On success it stores login type 1 and saves a UserProfile rather
     * than a UserInfoResponse.
     */
    public static void wechatLogin(final Activity activity,
                                   final String code,
                                   final WechatLoginCallback callback) {
        try {
            b.c.a.a.b_2.a_2 deviceInfo = b.c.a.a.b_2.c();
            createApi(activity.getApplicationContext()).wechatLogin(
                    activity.getApplicationContext().getPackageName(),
                    code,
                    UserPrefs.getDeviceId(activity.getApplicationContext()),
                    deviceInfo.c(),
                    b.c.a.a.a_2.b()
            ).enqueue(new Callback<UserProfile>() {
                @Override
                public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                    UserProfile resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        UserPrefs.setLogin(activity.getApplicationContext(), true);
                        // 1: WeChat login
                        UserPrefs.setLoginType(activity.getApplicationContext(), 1);
                        UserPrefs.saveUserProfile(activity.getApplicationContext(), resp);
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<UserProfile> call, Throwable t) {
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

    /**
     * Local user data is cleared and ads are refreshed only after the server confirms the logout.
     * On any failure the local login state is left as it was.
     */
    public static void logout(final Activity activity, final LogoutCallback callback) {
        try {
            createApi(activity.getApplicationContext()).logout(
                    activity.getApplicationContext().getPackageName()
            ).enqueue(new Callback<ResultResponse>() {
                @Override
                public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
                    ResultResponse result = response.body();
                    if (result != null && result.isSuccess()) {
                        UserPrefs.clear(activity.getApplicationContext());
                        AdManager.refresh(activity.getApplicationContext());
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<ResultResponse> call, Throwable t) {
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

    /**
     * Same local cleanup as logout, also only after a confirmed success. Here the reply is parsed
     * as an ErrorResponse.
     */
    public static void delete(final Activity activity, final DeleteCallback callback) {
        try {
            createApi(activity.getApplicationContext()).delete(
                    activity.getApplicationContext().getPackageName()
            ).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    ErrorResponse result = response.body();
                    if (result != null && result.isSuccess()) {
                        UserPrefs.clear(activity.getApplicationContext());
                        AdManager.refresh(activity.getApplicationContext());
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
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

    /**
     * Fetches the user's pay record and stores it locally before notifying the caller.
     */
    public static void queryUserPayInfo(final Activity activity, final PayInfoCallback callback) {
        try {
            createApi(activity.getApplicationContext()).queryUserPayInfo(
                    activity.getApplicationContext().getPackageName()
            ).enqueue(new Callback<PayHistoryResponse>() {
                @Override
                public void onResponse(Call<PayHistoryResponse> call, Response<PayHistoryResponse> response) {
                    PayHistoryResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        // The pay history is stored first, so the VIP check on the next line runs
                        // after the new record is in UserPrefs.
                        UserPrefs.savePayHistory(activity.getApplicationContext(), resp);
                        // Ads are switched off only when both conditions hold. Nothing in this
                        // method switches them back on when the VIP check fails.
                        if (UserPrefs.isVipValid(activity.getApplicationContext()) && AdManager.isEnabled()) {
                            AdManager.disableAds(activity.getApplicationContext());
                        }
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<PayHistoryResponse> call, Throwable t) {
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

    /**
     * Read-only request for WeChat configuration. The AppIdResponse is passed to the caller and
     * nothing is stored.
     */
    public static void fetchWechatConfig(final Activity activity,
                                         final WechatConfigCallback callback) {
        try {
            createApi(activity.getApplicationContext()).fetchWechatConfig(
                    activity.getApplicationContext().getPackageName()
            ).enqueue(new Callback<AppIdResponse>() {
                @Override
                public void onResponse(Call<AppIdResponse> call, Response<AppIdResponse> response) {
                    AppIdResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<AppIdResponse> call, Throwable t) {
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

    /**
     * Creates a WeChat recharge order from a VipItem. The endpoint returns WechatPayParams, which
     * goes to the caller unchanged with no local state touched. A null item throws inside the try,
     * so the caller gets (false, null) without a dialog.
     */
    public static void wechatPay(final Activity activity,
                                 final VipItem item,
                                 final WechatRechargeCallback callback) {
        try {
            // Example: for an item with days 30 and name "Monthly" in an app named "Reader", the
            // fields are recharge_type "days30", recharge_name "Reader(Monthly)" and recharge_days
            // "30". Price is sent in the default string form of item.price.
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
            ).enqueue(new Callback<WechatPayParams>() {
                @Override
                public void onResponse(Call<WechatPayParams> call, Response<WechatPayParams> response) {
                    WechatPayParams resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<WechatPayParams> call, Throwable t) {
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

    /**
     * Builds exactly the same four order fields as wechatPay but posts them to the non-WeChat
     * recharge endpoint. The reply is a PayUrlResponse, passed on unchanged.
     */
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
            ).enqueue(new Callback<PayUrlResponse>() {
                @Override
                public void onResponse(Call<PayUrlResponse> call, Response<PayUrlResponse> response) {
                    PayUrlResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<PayUrlResponse> call, Throwable t) {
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

    /**
     * Forwards the alipayResult string to the server exactly as given and reports whether the
     * server accepted it.
     */
    public static void alipaySyncNotify(final Activity activity,
                                        final String alipayResult,
                                        final AlipayCallback callback) {
        try {
            createApi(activity.getApplicationContext()).syncAlipayResult(
                    activity.getApplicationContext().getPackageName(),
                    alipayResult
            ).enqueue(new Callback<PlainResponse>() {
                @Override
                public void onResponse(Call<PlainResponse> call, Response<PlainResponse> response) {
                    PlainResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        if (callback != null) {
                            callback.onResult(true, response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        showErrorDialog(activity, resp);
                    }
                }

                @Override
                public void onFailure(Call<PlainResponse> call, Throwable t) {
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

    /**
     * Creates a new OkHttpClient and Retrofit instance on every call, so connection pools are not
     * shared between requests. The base URL is read from AppConfig each time, so a change there
     * applies from the next request. Retrofit requires that base URL to end in "/" because the
     * AccountApi paths are relative.
     */
    private static AccountApi createApi(final Context context) {
        // cookies are kept as JSON in the user preferences
        OkHttpClient cm = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // The request URL is not consulted: every stored cookie is offered to every
                // request. An empty or missing stored string yields an empty list.
                List<Cookie> cookies = new ArrayList<>();
                String stored = UserPrefs.getCookie(context);
                if (!TextUtils.isEmpty(stored)) {
                    // Gson rebuilds the Cookie objects from the JSON that saveFromResponse wrote
                    // with the same library.
                    cookies = new Gson().fromJson(stored, new TypeToken<ArrayList<Cookie>>() {
                    }.getType());
                }
                return cookies;
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // a response's cookies replace the stored ones of the same name; the others stay
                List<Cookie> kept = new ArrayList<>(cookies);
                // Reads the current stored list from UserPrefs through loadForRequest. Example:
                // stored [a=1, b=2] and a response with [b=3] give kept [b=3, a=1].
                for (Cookie stored : loadForRequest(url)) {
                    boolean replaced = false;
                    for (Cookie cookie : cookies) {
                        // Matches on name alone, so domain and path are ignored. A stored cookie
                        // is dropped whenever the response has any cookie with the same name.
                        replaced |= cookie.name().equals(stored.name());
                    }
                    if (!replaced) {
                        kept.add(stored);
                    }
                }
                // The whole merged list is rewritten as one JSON string each time.
                UserPrefs.setCookie(context, new Gson().toJson(kept));
            }
        }).build();
        // Replies are parsed into the response classes by the Gson converter; a parse error goes
        // to onFailure rather than onResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .client(cm)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppConfig.getInstance().baseUrl).build();
        return retrofit.create(AccountApi.class);
    }

    /**
     * Chooses the dialog for a reply that did not succeed. A null response is treated as a network
     * problem.
     */
    private static void showErrorDialog(final Activity activity, final BaseResponse response) {
        if (response == null) {
            showNetworkErrorDialog(activity);
            return;
        }

        switch (response.statusCode) {
            // For status 410, the server's desc is shown with a login button. Only pressing that
            // button clears the login flag; dismissing the dialog another way leaves it set.
            case 410:
                new AlertDialog.Builder(activity)
                        .setMessage(response.desc)
                        .setPositiveButton(StringIds.login, (dialog, which) -> {
                            UserPrefs.setLogin(activity.getApplicationContext(), false);
                            // Opens SmartFragmentActivity hosting UserCenterPlaceholderFragment.
                            // The fragment class name and mode value 3 are passed as extras.
                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name",
                                    UserCenterPlaceholderFragment.class.getName());
                            intent.putExtra("extra_mode", 3);
                            activity.startActivity(intent);
                        })
                        .create().show();
                break;
            // Every other status shows the server's desc with an OK button that does nothing
            // beyond closing the dialog.
            default:
                new AlertDialog.Builder(activity)
                        .setMessage(response.desc)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .create().show();
                break;
        }
    }

    /**
     * Used for transport failures and for replies without a body. Its OK button opens the system
     * Wi-Fi settings screen.
     */
    private static void showNetworkErrorDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(StringIds.networkError)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                .create().show();
    }


    /**
     * The callback interfaces below share one contract: success true comes with the parsed body,
     * false comes with null. Each path through the calling method invokes the callback once.
     */
    public interface PreCheckCallback {
        void onResult(boolean success, RegisterResponse response);
    }

    public interface SmsCodeCallback {
        void onResult(boolean success, StatusResponse response);
    }

    public interface ResetPasswordCallback {
        void onResult(boolean success, QueryResponse response);
    }

    /**
     * Unlike the other callbacks, success true also covers an unprocessable login, and in that
     * case no session is stored.
     */
    public interface LoginCallback {
        void onResult(boolean success, UserInfoResponse response);
    }

    /**
     * Receives the UserProfile that has already been saved when success is true.
     */
    public interface WechatLoginCallback {
        void onResult(boolean success, UserProfile response);
    }

    /**
     * True means the server confirmed the logout and local user data has been cleared.
     */
    public interface LogoutCallback {
        void onResult(boolean success, ResultResponse response);
    }

    /**
     * True means the server confirmed the deletion and local user data has been cleared.
     */
    public interface DeleteCallback {
        void onResult(boolean success, ErrorResponse response);
    }

    /**
     * True means the pay history was stored and the ad check has run.
     */
    public interface PayInfoCallback {
        void onResult(boolean success, PayHistoryResponse response);
    }

    public interface WechatConfigCallback {
        void onResult(boolean success, AppIdResponse response);
    }

    /**
     * The body carries the WeChat payment parameters returned by the order endpoint; nothing is
     * stored locally.
     */
    public interface WechatRechargeCallback {
        void onResult(boolean success, WechatPayParams response);
    }

    /**
     * The body carries the PayUrlResponse from the order endpoint; nothing is stored locally.
     */
    public interface RechargeCallback {
        void onResult(boolean success, PayUrlResponse response);
    }

    /**
     * Reports whether the server accepted the forwarded payment result.
     */
    public interface AlipayCallback {
        void onResult(boolean success, PlainResponse response);
    }
}

/*
 * Declares the account and payment endpoints as a Retrofit interface. Each method posts
 * form-encoded fields to a path relative to the base URL set in AccountActions.createApi. Each
 * returns a Call that is parsed into its own response class. Every method sends package_name, so
 * the server can tell which app is calling. AccountActions fills the arguments positionally, so
 * renaming or reordering parameters here changes which value lands in which form field.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccountApi {
    @POST("api/user/pre_check/")
    @FormUrlEncoded
    Call<RegisterResponse> preCheck(
            @Field("package_name") String packageName,
            @Field("phone_num") String phoneNum
    );

    @POST("api/user/send_sms_verify_code/")
    @FormUrlEncoded
    Call<StatusResponse> sendSmsCode(
            @Field("package_name") String packageName,
            @Field("phone_num") String phoneNum
    );

    /**
     * The password field receives the value AccountActions has already transformed and lowercased,
     * not the typed text.
     */
    @POST("api/user/reset_password/")
    @FormUrlEncoded
    Call<QueryResponse> resetPassword(
            @Field("package_name") String packageName,
            @Field("phone_num") String phoneNum,
            @Field("password") String password,
            @Field("verify_code") String verifyCode
    );

    /**
     * The three device parameters are filled positionally by AccountActions.login and wechatLogin.
     * Swapping their order would send each value under the wrong field name.
     */
    @POST("api/user/login/")
    @FormUrlEncoded
    Call<UserInfoResponse> login(
            @Field("package_name") String packageName,
            @Field("phone_num") String phoneNum,
            @Field("password") String password,
            @Field("device_uuid") String deviceUuid,
            @Field("device_platform") String devicePlatform,
            @Field("device_model") String deviceModel,
            @Field("verify_code") String verifyCode
    );

    @POST("api/user/wechat_login/")
    @FormUrlEncoded
    Call<UserProfile> wechatLogin(
            @Field("package_name") String packageName,
            @Field("code") String code,
            @Field("device_uuid") String deviceUuid,
            @Field("device_platform") String devicePlatform,
            @Field("device_model") String deviceModel
    );

    @POST("api/user/logout/")
    @FormUrlEncoded
    Call<ResultResponse> logout(
            @Field("package_name") String packageName
    );

    @POST("api/user/delete/")
    @FormUrlEncoded
    Call<ErrorResponse> delete(
            @Field("package_name") String packageName
    );

    @POST("api/user/query_user_bl_pay_info/")
    @FormUrlEncoded
    Call<PayHistoryResponse> queryUserPayInfo(
            @Field("package_name") String packageName
    );

    @POST("api/user/query_wechat_config/")
    @FormUrlEncoded
    Call<AppIdResponse> fetchWechatConfig(
            @Field("package_name") String packageName
    );

    /**
     * All order values, including days and price, are sent as strings already formatted by
     * AccountActions. This call and createRechargeOrder take identical fields and differ only in
     * path and reply type.
     */
    @POST("api/pay/app_bl_wechat_choose_recharge_type/")
    @FormUrlEncoded
    Call<WechatPayParams> createWechatRechargeOrder(
            @Field("package_name") String packageName,
            @Field("recharge_type") String type,
            @Field("recharge_name") String name,
            @Field("recharge_days") String days,
            @Field("recharge_price") String price
    );

    @POST("api/pay/app_bl_choose_recharge_type/")
    @FormUrlEncoded
    Call<PayUrlResponse> createRechargeOrder(
            @Field("package_name") String packageName,
            @Field("recharge_type") String type,
            @Field("recharge_name") String name,
            @Field("recharge_days") String days,
            @Field("recharge_price") String price
    );

    /**
     * The alipay_result value is forwarded exactly as the caller passed it to alipaySyncNotify.
     */
    @POST("api/pay/alipay_sync_notify/")
    @FormUrlEncoded
    Call<PlainResponse> syncAlipayResult(
            @Field("package_name") String packageName,
            @Field("alipay_result") String alipayResult
    );
}

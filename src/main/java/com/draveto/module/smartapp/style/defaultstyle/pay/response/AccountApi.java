package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import g.a0.c_2;

public interface AccountApi {
    @g.a0.o("api/user/pre_check/")
    @g.a0.e_2
    g.d_2<RegisterResponse> preCheck(
            @c_2("package_name") String packageName,
            @c_2("phone_num") String phoneNum
    );

    @g.a0.o("api/user/send_sms_verify_code/")
    @g.a0.e_2
    g.d_2<StatusResponse> sendSmsCode(
            @c_2("package_name") String packageName,
            @c_2("phone_num") String phoneNum
    );

    @g.a0.o("api/user/reset_password/")
    @g.a0.e_2
    g.d_2<QueryResponse> resetPassword(
            @c_2("package_name") String packageName,
            @c_2("phone_num") String phoneNum,
            @c_2("password") String password,
            @c_2("verify_code") String verifyCode
    );

    @g.a0.o("api/user/login/")
    @g.a0.e_2
    g.d_2<UserInfoResponse> login(
            @c_2("package_name") String packageName,
            @c_2("phone_num") String phoneNum,
            @c_2("password") String password,
            @c_2("device_uuid") String deviceUuid,
            @c_2("device_platform") String devicePlatform,
            @c_2("device_model") String deviceModel,
            @c_2("verify_code") String verifyCode
    );

    @g.a0.o("api/user/wechat_login/")
    @g.a0.e_2
    g.d_2<UserProfile> wechatLogin(
            @c_2("package_name") String packageName,
            @c_2("code") String code,
            @c_2("device_uuid") String deviceUuid,
            @c_2("device_platform") String devicePlatform,
            @c_2("device_model") String deviceModel
    );

    @g.a0.o("api/user/logout/")
    @g.a0.e_2
    g.d_2<ResultResponse> logout(
            @c_2("package_name") String packageName
    );

    @g.a0.o("api/user/delete/")
    @g.a0.e_2
    g.d_2<ErrorResponse> delete(
            @c_2("package_name") String packageName
    );

    @g.a0.o("api/user/query_user_bl_pay_info/")
    @g.a0.e_2
    g.d_2<PayHistoryResponse> queryUserPayInfo(
            @c_2("package_name") String packageName
    );

    @g.a0.o("api/user/query_wechat_config/")
    @g.a0.e_2
    g.d_2<AppIdResponse> fetchWechatConfig(
            @c_2("package_name") String packageName
    );

    @g.a0.o("api/pay/app_bl_wechat_choose_recharge_type/")
    @g.a0.e_2
    g.d_2<WechatPayParams> createWechatRechargeOrder(
            @c_2("package_name") String packageName,
            @c_2("recharge_type") String type,
            @c_2("recharge_name") String name,
            @c_2("recharge_days") String days,
            @c_2("recharge_price") String price
    );

    @g.a0.o("api/pay/app_bl_choose_recharge_type/")
    @g.a0.e_2
    g.d_2<PayUrlResponse> createRechargeOrder(
            @c_2("package_name") String packageName,
            @c_2("recharge_type") String type,
            @c_2("recharge_name") String name,
            @c_2("recharge_days") String days,
            @c_2("recharge_price") String price
    );

    @g.a0.o("api/pay/alipay_sync_notify/")
    @g.a0.e_2
    g.d_2<PlainResponse> syncAlipayResult(
            @c_2("package_name") String packageName,
            @c_2("alipay_result") String alipayResult
    );
}

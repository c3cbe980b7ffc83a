/*
 * Gson-mapped appid, partnerid, prepayid, package, noncestr, timestamp and sign beside the status
 * fields; package maps to packageValue because package is a Java keyword, and the boxed Integer
 * timestamp stays null when absent.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WechatPayParams extends BaseResponse {

    @Expose
    @SerializedName("appid")
    public String appId;

    @Expose
    @SerializedName("partnerid")
    public String partnerId;

    @Expose
    @SerializedName("prepayid")
    public String prepayId;

    @Expose
    @SerializedName("package")
    public String packageValue;

    @Expose
    @SerializedName("noncestr")
    public String nonceStr;

    @Expose
    @SerializedName("timestamp")
    public Integer timestamp;

    @Expose
    @SerializedName("sign")
    public String sign;
}

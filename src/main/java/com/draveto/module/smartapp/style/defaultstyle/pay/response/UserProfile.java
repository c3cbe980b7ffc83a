/*
 * Gson model of a WeChat login reply that adds profile, user id, creation timestamp and device
 * fields to BaseResponse's status. AccountActions saves it after a successful login.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile extends BaseResponse {

    @Expose
    @SerializedName("head_img_url")
    public String headImgUrl;

    @Expose
    @SerializedName("wechat_nickname")
    public String wechatNickname;

    @Expose
    @SerializedName("create_ts")
    public long createTime;

    @Expose
    @SerializedName("user_id")
    public long userId;

    @Expose
    @SerializedName("device_uuid")
    public String deviceUuid;
}

/*
 * Adds user id, head image URL, phone number, device UUID and creation timestamp from snake_case
 * keys. isUnprocessable checks status 422, a separate case from the 200 that isSuccess accepts.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoResponse extends BaseResponse {

    @Expose
    @SerializedName("user_id")
    public long userId;

    @Expose
    @SerializedName("head_img_url")
    public String headImgUrl;

    @Expose
    @SerializedName("phone_num")
    public String phoneNum;

    @Expose
    @SerializedName("device_uuid")
    public String deviceUuid;

    @Expose
    @SerializedName("create_ts")
    public long createTs;

    public boolean isUnprocessable() {
        return statusCode == 422;
    }
}

/*
 * Adds the appid JSON field to the shared status fields.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.SerializedName;

public class AppIdResponse extends BaseResponse {

    @SerializedName("appid")
    public String appId;
}

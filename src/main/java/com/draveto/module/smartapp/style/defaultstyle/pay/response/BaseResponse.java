/*
 * Common Gson-mapped status_code and desc fields that the response types extend; isSuccess holds
 * only for code 200.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @Expose
    @SerializedName("status_code")
    public int statusCode;

    @Expose
    @SerializedName("desc")
    public String desc;

    public boolean isSuccess() {
        return statusCode == 200;
    }
}

/*
 * Adds two integer flags from register and pass; isRegistered and isPassed hold only when the flag
 * equals 1, so 0 or 2 read false.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends BaseResponse {

    @Expose
    @SerializedName("register")
    public int registerFlag;

    @Expose
    @SerializedName("pass")
    public int passFlag;

    public boolean isPassed() {
        return passFlag == 1;
    }

    public boolean isRegistered() {
        return registerFlag == 1;
    }
}

/*
 * Adds a pay_url string, readable only through getPayUrl.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.SerializedName;

public class PayUrlResponse extends BaseResponse {

    @SerializedName("pay_url")
    private String payUrl;

    public String getPayUrl() {
        return payUrl;
    }
}

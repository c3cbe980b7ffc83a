/*
 * Adds the server timestamp from now_ts and a PayHistoryItem list from pay_history; Gson leaves
 * the list null when absent.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayHistoryResponse extends BaseResponse {

    @Expose
    @SerializedName("now_ts")
    public long serverTs;

    @Expose
    @SerializedName("pay_history")
    public List<PayHistoryItem> payHistory;
}

/*
 * One pay-history entry mapped by Gson from recharge_days and buy_ts, with no conversion or checks
 * here.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayHistoryItem {

    @Expose
    @SerializedName("recharge_days")
    public int rechargeDays;

    @Expose
    @SerializedName("buy_ts")
    public long buyTs;
}

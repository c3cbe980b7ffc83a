/*
 * Copies three keys of a string map of pay results into fields with defaults and renders them as a
 * JSON-shaped string.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.payresult;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String resultStatus = "";
    private String result = "{}";
    private String memo = "";

    public PayResult(Map<String, String> rawResult) {

        // A null map keeps all three defaults; keys other than these three are ignored.
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            switch (key) {
                case "resultStatus":
                    resultStatus = rawResult.get(key);
                    break;
                case "result":
                    result = rawResult.get(key);
                    // An empty result becomes {} so toString still yields an object.
                    result = TextUtils.isEmpty(result) ? "{}" : result;
                    break;
                case "memo":
                    memo = rawResult.get(key);
                    break;
            }
        }
    }

    @Override
    public String toString() {
        // result goes in unquoted: status A, memo "" and result {} give
        // {"memo":"","result":{},"resultStatus":"A"}.
        return String.format(
                "{\"memo\":\"%s\",\"result\":%s,\"resultStatus\":\"%s\"}",
                memo, result, resultStatus);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}

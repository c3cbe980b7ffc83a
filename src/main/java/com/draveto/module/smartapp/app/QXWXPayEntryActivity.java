package com.draveto.module.smartapp.app;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Where WeChat comes back after a payment: as after a login, the intent goes to the SDK; its answer
 * tells the VIP centre, which then asks the server whether the order is paid.
 */
public class QXWXPayEntryActivity extends QXWXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        // Every payment answer is passed on with its errCode, including failure and cancellation.
        // Answers of any other type are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED")
                            .putExtra("extra_err_code", resp.errCode));
        }
    }
}

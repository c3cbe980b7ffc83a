/*
 * The WeChat SDK opens this activity. onCreate builds the API object with the configured app id,
 * lets it dispatch the intent to onReq or onResp, then finishes at once. Only a successful
 * SendAuth response is forwarded, as a local broadcast carrying the granted code. Other responses
 * and failed logins send nothing. Subclasses override onResp to handle other response types.
 */
package com.draveto.module.smartapp.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draveto.module.smartapp.style.defaultstyle.user.wechat.WechatConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat comes back after a login: hands its intent to the SDK and passes the granted code on
 * to the user centre as a local broadcast.
 */
public class QXWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatConfig.appId);
        api.handleIntent(getIntent(), this);
        // Finishing right after dispatch leaves the activity with no screen of its own.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent; api was already set in
        // onCreate, which runs before any onNewIntent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("com.draveto.module.smartapp.ACTION_WECHAT_LOGIN_STATUS_CHANGED")
                            .putExtra("extra_wechat_login_code", ((SendAuth.Resp) resp).code));
        }
    }
}

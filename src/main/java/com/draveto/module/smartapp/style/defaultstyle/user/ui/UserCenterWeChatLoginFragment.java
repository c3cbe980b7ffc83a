/*
 * Signs the user in through the WeChat open SDK. A click checks the agreement box, fetches the app
 * id from the server, registers it and sends an authorization request. The resulting code arrives
 * later as a local broadcast, and the receiver registered in onViewCreated turns it into a server
 * login. Codes that already logged in successfully are kept in a static list, so a repeated
 * broadcast is ignored. After login, the host activity's extra_mode chooses between returning a
 * result, finishing, or moving to personal info; a separate link leads to phone registration.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AppIdResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.UserProfile;
import com.draveto.module.smartapp.style.defaultstyle.PageNavigator;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.user.wechat.WechatConfig;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class UserCenterWeChatLoginFragment extends BaseFragment {

    // 放在这里，类似于单例
    public static final List<String> loggedCodes = new ArrayList<>();

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only receives
     * broadcasts while a view exists.
     */
    private BroadcastReceiver loginReceiver;

    public UserCenterWeChatLoginFragment() {
        super(LayoutIds.fragment_user_center_wechat_login);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 注册微信登录状态的回调
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String token = intent.getStringExtra("extra_wechat_login_code");
                // Broadcasts without a non-empty code extra are ignored.
                if (!TextUtils.isEmpty(token)) {
                    loginWithCode(token);
                }
            }
        };
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(loginReceiver, new IntentFilter("com.draveto.module.smartapp.ACTION_WECHAT_LOGIN_STATUS_CHANGED"));

        TextView registerLink = view.findViewById(ViewIds.register_link);
        // setFlags replaces all paint flags and would drop anti-aliasing, so the next line turns
        // it back on.
        registerLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerLink.getPaint().setAntiAlias(true);
        registerLink.setOnClickListener(this::onRegisterLinkClicked);

        CheckBox agreeCheckBox = view.findViewById(ViewIds.agree_checkbox);

        view.findViewById(ViewIds.privacy_policy).setOnClickListener(this::onPrivacyClicked);
        view.findViewById(ViewIds.user_agreement).setOnClickListener(this::onUserAgreementClicked);
        // The checkbox is captured by the lambda and read at click time, not at setup.
        view.findViewById(ViewIds.wechat_login).setOnClickListener(v -> onWeChatLoginClicked(agreeCheckBox, v));
    }

    private void onRegisterLinkClicked(View view) {
        Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                .navigate(ViewIds.action_wechat_login_to_register);
    }

    private void onPrivacyClicked(View view) {
        PageNavigator.openPrivacyPolicy(requireActivity());
    }

    private void onUserAgreementClicked(View view) {
        PageNavigator.openTermsOfService(requireActivity());
    }

    private void onWeChatLoginClicked(CheckBox checkBox, View view) {
        if (!checkBox.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.agreement_required)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }

        // 微信登录
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        AccountActions.fetchWechatConfig(requireActivity(), (success, msg) -> handleWeChatAuth(loadingDialog, success, msg));
    }

    private void handleWeChatAuth(LoadingDialog loadingDialog, boolean success, AppIdResponse msg) {
        loadingDialog.dismiss();
        if (success) {
            // The fetched app id is stored in WechatConfig.appId and registered with the SDK
            // before the request is sent.
            WechatConfig.appId = msg.appId;
            IWXAPI wxapi = WXAPIFactory.createWXAPI(requireContext(), null);
            wxapi.registerApp(msg.appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            boolean success1 = wxapi.sendReq(req);
            // A false result from sendReq shows an alert; otherwise the flow continues when the
            // code broadcast arrives.
            if (!success1) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage("sendReq failed")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .create()
                        .show();
            }
        }
    }

    private void loginWithCode(String code) {
        // loggedCodes is static, so it is shared by every instance for the life of the process. A
        // code found there is dropped before any dialog or request.
        if (loggedCodes.contains(code)) {
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        AccountActions.wechatLogin(requireActivity(), code, (success, msg) -> {
            handleLoginResult(loadingDialog, code, success, msg);
        });
    }

    private void handleLoginResult(LoadingDialog loadingDialog, String code, boolean success, UserProfile msg) {
        // The loading dialog closes on every outcome. A code is added to loggedCodes only on
        // success, so a later broadcast with a failed code is tried again.
        loadingDialog.dismiss();

        if (success) {
            loggedCodes.add(code);

            // Same mode handling as registration: 2 returns RESULT_OK with extra_is_login true and
            // finishes, and 3 just finishes. Anything else, including the default 1, navigates to
            // personal info.
            final int mode = requireActivity().getIntent().getExtras().getInt("extra_mode", 1);
            switch (mode) {
                case 2:
                    requireActivity().setResult(Activity.RESULT_OK,
                            new Intent().putExtra("extra_is_login", true));
                    requireActivity().finish();
                    break;
                case 3:
                    requireActivity().finish();
                    break;
                default:
                    Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                            .navigate(ViewIds.action_wechat_login_to_personal_info);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // 解绑部件
        if (loginReceiver != null) {
            // Unregistering along with the view keeps a recreated view from adding a second
            // receiver.
            LocalBroadcastManager.getInstance(requireContext())
                    .unregisterReceiver(loginReceiver);
        }
        super.onDestroyView();
    }
}

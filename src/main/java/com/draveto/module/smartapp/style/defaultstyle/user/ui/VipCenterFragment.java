/*
 * Runs the membership purchase screen: it lists plans, shows the user's login and membership
 * state, and drives payment through Alipay or WeChat Pay. A tap on a plan or on the pay button
 * goes through checkAndPay, which sends a logged-out user to login first and otherwise opens a
 * pay-type choice for the selected plan. Both payment paths end in queryVipStatus, which polls pay
 * info up to four times until the stored expire time passes the value saved before paying.
 * onPayFinished then either returns a result to the caller or refreshes the header. Alipay reaches
 * the poll through its own callback chain, while WeChat Pay reaches it through a local broadcast
 * received while the view exists.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.util.display.DisplayUtils;
import base.common.util.prefs.PrefUtils;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.DrawableIds;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.PageNavigator;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.PlainResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.PayUrlResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.PayHistoryResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.WechatPayParams;
import com.draveto.module.smartapp.style.defaultstyle.membership.contract.LoginContract;
import com.draveto.module.smartapp.style.defaultstyle.pay.payresult.PayResult;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.VipConfig;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.VipItem;
import com.draveto.module.smartapp.style.defaultstyle.user.wechat.WechatConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class VipCenterFragment extends BaseFragment {
    /**
     * Launches login with the entry position as input. A true result resumes checkAndPay, so the
     * user lands back in the payment flow.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new LoginContract(),
            this::onPermissionResult);
    private ImageView avatarImage;
    private TextView statusText;
    private TextView expireText;
    private TextView agreementText;
    /**
     * Filled in registerPayReceiver before initViews reads vipList, so that order in onViewCreated
     * matters.
     */
    private final VipConfig plans = new VipConfig();
    private final PayConfig payManager = new PayConfig();
    private PlanAdapter planAdapter;
    /**
     * lastVipCheckTime is the expire time saved when a pay type is chosen; a poll counts as
     * success only once the stored expire time exceeds it. remainingPollCount bounds the
     * queryVipStatus rounds and is reset to 4 before each poll series.
     */
    private long lastVipCheckTime = 0, remainingPollCount = 4;
    /**
     * Set only when WeChat Pay is supported and null otherwise, which onDestroyView checks.
     */
    private BroadcastReceiver payStatusReceiver = null;

    public VipCenterFragment() {
        super(LayoutIds.fragmentVipCenter);
    }

    private void onRefreshClick(View v) {
        checkAndPay();
    }

    /**
     * A refused or cancelled login leaves the screen as it is.
     */
    private void onPermissionResult(Boolean isLoggedIn) {
        if (isLoggedIn) {
            checkAndPay();
        }
    }

    /**
     * Result of the onStart refresh. Both success and the response are ignored and onPayFinished
     * runs either way, so a mode 2 caller who is already VIP gets its result at once.
     */
    private void onStartQueryResult(LoadingDialog loadingDialog, boolean success, PayHistoryResponse resp) {
        loadingDialog.dismiss();
        onPayFinished();
    }

    interface PayCallback {
        void onResult(boolean success, String message);
    }

    /**
     * payV2 blocks, so it runs on a new thread, and the result is posted back to the UI thread
     * before the callback touches views. A result status of "9000" counts as success and passes on
     * the whole PayResult text; any other status passes its memo as the error message.
     */
    private void payWithAlipay(String payUrl, PayCallback callback) {

        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(requireActivity());
            Map<String, String> result = alipay.payV2(payUrl, true);
            PayResult payResult = new PayResult(result);
            String resultCode = payResult.getResultStatus();
            requireActivity().runOnUiThread(() -> {
                if (TextUtils.equals(resultCode, "9000")) { // Success
                    if (callback != null) callback.onResult(true, payResult.toString());
                } else {
                    if (callback != null) callback.onResult(false, payResult.getMemo());
                }
            });
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * On success the poll counter is reset to 4 before polling, so each payment gets a full set of
     * retries.
     */
    private void onOrderChecked(LoadingDialog loadingDialog, boolean success, PlainResponse response) {
        if (!success) {
            loadingDialog.dismiss();
            return;
        }
        remainingPollCount = 4;
        queryVipStatus(loadingDialog);
    }

    /**
     * A failed Alipay payment shows its message in a dialog with only an OK button. A successful
     * one hands the result text to AccountActions.alipaySyncNotify, whose callback starts polling
     * through onOrderChecked. The loading dialog stays open across these steps.
     */
    private void onAlipayPaid(LoadingDialog loadingDialog, boolean success, String message) {
        if (!success) {
            loadingDialog.dismiss();
            new AlertDialog.Builder(requireActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        AccountActions.alipaySyncNotify(requireActivity(), message,
                (isSuccess, resp) -> onOrderChecked(loadingDialog, isSuccess, resp));
    }

    private void onAlipayOrderCreated(LoadingDialog loadingDialog, boolean success, PayUrlResponse resp) {
        if (!success) {
            loadingDialog.dismiss();
            return;
        }
        payWithAlipay(resp.getPayUrl(),
                (isSuccess, message) -> onAlipayPaid(loadingDialog, isSuccess, message));
    }

    /**
     * Here success only means the request reached the WeChat app, so the loading dialog closes
     * now. Polling starts later from the broadcast receiver set up in registerPayReceiver.
     */
    private void onWechatPaid(LoadingDialog loadingDialog, boolean success, String message) {
        loadingDialog.dismiss();
        if (!success) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
        }
    }

    private void onWechatOrderCreated(LoadingDialog loadingDialog, boolean success, WechatPayParams resp) {
        if (!success) {
            loadingDialog.dismiss();
            return;
        }
        payWithWechat(resp, (isSuccess, message) -> onWechatPaid(loadingDialog, isSuccess, message));
    }

    /**
     * Saves the current expire time as a baseline before any order is made, so onPollResult can
     * tell a renewal from the old value. Pay type 1 goes to Alipay and 0 to WeChat Pay; any other
     * value does nothing. Each path opens its own loading dialog, which the callbacks pass along
     * and dismiss on failure or completion.
     */
    private void onPayTypeSelected(VipItem plan, int payType) {
        lastVipCheckTime = UserPrefs.getExpireTime(requireContext());
        if (payType == 1) { // Alipay
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
            AccountActions.alipay(requireActivity(), plan,
                    (success, response) -> onAlipayOrderCreated(loadingDialog, success, response));

        } else if (payType == 0) { // Wechat pay
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
            AccountActions.wechatPay(requireActivity(), plan,
                    (success, response) -> onWechatOrderCreated(loadingDialog, success, response));
        }
    }

    @SuppressLint("DefaultLocale")
    private void recordFirstPayment() {
        // This runs after every onPayFinished, but the contains check means the event is logged
        // once per stored preferences.
        if (!PrefUtils.contains(requireContext(), "first_pay_timestamp")) {
            PrefUtils.putLong(requireContext(), "first_pay_timestamp", System.currentTimeMillis());

            Map<String, Object> extra = new HashMap<>();
            long firstPayTimestamp = System.currentTimeMillis();
            long firstOpenTimestamp = PrefUtils.getLong(requireContext(), "first_open_timestamp", 0L);
            // Minutes between first open and now, using integer division. If first_open_timestamp
            // was never stored it defaults to 0, which gives minutes since the epoch.
            long minuteSinceFirstOpen = (firstPayTimestamp - firstOpenTimestamp) / 60_000L;
            extra.put("minute_since_first_open", minuteSinceFirstOpen);
            // Under an hour the label is in minutes, otherwise in whole hours: 45 gives
            // "45_minutes", and 150 gives 150/60 = 2, so "2_hours".
            if (minuteSinceFirstOpen < 60L) {
                extra.put("time_since_first_open", String.format("%d_minutes", minuteSinceFirstOpen));
            } else {
                long hourSinceFirstOpen = minuteSinceFirstOpen / 60L;
                extra.put("time_since_first_open", String.format("%d_hours", hourSinceFirstOpen));
            }
            Bundle arguments = requireActivity().getIntent().getExtras();
            extra.put("from_position", arguments.getString("extra_position", "settings"));
            logEvent("event_user_center_first_paid", extra);
        }
    }

    /**
     * Mode 2 with a valid membership returns RESULT_OK with extra_is_vip true and closes the
     * activity. Any other case refreshes the header in place. The first-payment event is recorded
     * in both cases.
     */
    private void onPayFinished() {
        Bundle arguments = requireActivity().getIntent().getExtras();
        if (arguments.getInt("extra_mode", 1) == 2
                && UserPrefs.isVipValid(requireContext())) {
            requireActivity().setResult(Activity.RESULT_OK,
                    new Intent().putExtra("extra_is_vip", true));
            requireActivity().finish();
        } else {
            refreshVipInfo();
        }
        recordFirstPayment();
    }

    /**
     * Logged-out users go to login first, with the entry position as input. Otherwise the first
     * plan whose selected flag is true gets the pay dialog; if none is selected, nothing happens.
     */
    private void checkAndPay() {
        if (!UserPrefs.isLogin(requireContext())) {
            String from = requireActivity().getIntent().getExtras().getString(
                    "extra_position", "settings");
            permissionLauncher.launch(from);
            return;
        }
        for (VipItem plan : plans.vipList) {
            if (plan.selected) {
                showPayConfirmDialog(plan);
                break;
            }
        }
    }

    /**
     * The app id is stored in WechatConfig before sending. Each response field is copied into a
     * PayReq, with timestamp turned into a string. If checkArgs fails or sendReq returns false,
     * the callback gets failure with a fixed message. A true sendReq reports success, which only
     * means the request was handed over.
     */
    private void payWithWechat(WechatPayParams resp, PayCallback callback) {
        WechatConfig.appId = resp.appId;
        PayReq request = new PayReq();
        request.appId = resp.appId;
        request.nonceStr = resp.nonceStr;
        request.packageValue = resp.packageValue;
        request.partnerId = resp.partnerId;
        request.prepayId = resp.prepayId;
        request.timeStamp = String.valueOf(resp.timestamp);
        request.sign = resp.sign;
        if (!request.checkArgs()) {
            Log.e("VipCenterFragment", "payWithWechat checkArgs failed, PayReq: " + request);
            if (callback != null) {
                callback.onResult(false, "checkArgs failed");
            }
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(requireContext(), null);
        api.registerApp(resp.appId);
        if (api.sendReq(request)) {
            if (callback != null) {
                callback.onResult(true, "success");
            }
        } else {
            if (callback != null) {
                callback.onResult(false, "sendReq failed");
            }
        }
    }

    private void showPayConfirmDialog(VipItem plan) {
        // The choice dialog is told whether WeChat Pay is supported, as loaded into payManager.
        ChoiceDialogFragment dialog = new ChoiceDialogFragment(plan, payManager.isWechatPaySupported());
        dialog.setOnChoiceListener(payType -> onPayTypeSelected(plan, payType));
        dialog.show(getChildFragmentManager(), "payConfirmDialog");
    }

    /**
     * The header text depends on login type: 0 shows the phone number, 1 the WeChat nickname, and
     * any other type leaves the text unchanged. The avatar loads, cropped to a circle, only when a
     * URL is stored. The expire date and agreement link show only while membership is valid.
     */
    private void refreshVipInfo() {
        if (!UserPrefs.isLogin(requireContext())) {
            statusText.setText(StringIds.notLoggedIn);
        } else {
            String avatarUrl = UserPrefs.getHeadImgUrl(requireContext());
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(requireContext())
                        .load(avatarUrl)
                        .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .placeholder(DrawableIds.avatarPlaceholder)
                        .into(avatarImage);
            }
            int loginType = UserPrefs.getLoginType(requireContext());
            switch (loginType) {
                case 0 -> {
                    String phone = UserPrefs.getPhoneNumber(requireContext());
                    statusText.setText(getString(StringIds.loginPhoneFormat, phone));
                }
                case 1 -> {
                    String nickname = UserPrefs.getWechatNickname(requireContext());
                    statusText.setText(getString(StringIds.loginWechatFormat, nickname));
                }
                default -> {
                }
            }
        }
        if (UserPrefs.isVipValid(requireContext())) {
            expireText.setVisibility(View.VISIBLE);
            expireText.setText(getString(StringIds.vipExpireFormat, UserPrefs.getExpireDateText(requireContext())));
            agreementText.setVisibility(View.VISIBLE);
        } else {
            expireText.setVisibility(View.GONE);
            agreementText.setVisibility(View.GONE);
        }
    }

    /**
     * Compares by reference, so exactly the passed item is marked and every other one is cleared.
     * An item not in vipList leaves none selected.
     */
    private void selectPlan(VipItem plan) {
        for (VipItem vip : plans.vipList) {
            vip.selected = plan == vip;
        }
    }

    private void queryVipStatus(LoadingDialog loadingDialog) {
        AccountActions.queryUserPayInfo(requireActivity(),
                (success, response) -> onPollResult(loadingDialog, success, response));
    }

    /**
     * Loads plan and payment config first, because initViews reads the plan list. The receiver
     * answers the WeChat pay status broadcast with a fresh loading dialog and a new series of four
     * polls.
     */
    private void registerPayReceiver(Context context) {
        plans.load(context);
        payManager.load(context);
        if (payManager.isWechatPaySupported()) {
            payStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
                    remainingPollCount = 4;
                    queryVipStatus(loadingDialog);
                }
            };
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(payStatusReceiver,
                    new IntentFilter("com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED"));
        }
    }

    /**
     * The adapter gets the same vipList reference, so selectPlan's flag changes show after
     * notifyDataSetChanged. Each row gets 15dp of space below it, and a tap on the avatar opens
     * the benefits page.
     */
    private void initViews(View v) {
        planAdapter = new PlanAdapter(this::onPlanSelected);
        RecyclerView recyclerView = v.findViewById(ViewIds.planList);
        recyclerView.setAdapter(planAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DisplayUtils.dpToPx(15.0F);
            }
        });
        avatarImage = v.findViewById(ViewIds.avatar);
        statusText = v.findViewById(ViewIds.statusText);
        expireText = v.findViewById(ViewIds.expireText);
        agreementText = v.findViewById(ViewIds.agreementButton);
        agreementText.setOnClickListener(this::onAgreementClick);
        v.findViewById(ViewIds.avatar).setOnClickListener(this::onBenefitsClick);
        v.findViewById(ViewIds.privacyButton).setOnClickListener(this::onPrivacyClick);
        v.findViewById(ViewIds.payButton).setOnClickListener(this::onRefreshClick);
        planAdapter.setPlans(plans.vipList);
    }

    /**
     * Reuses the same loading dialog, so one dialog spans all retries of a poll series.
     */
    private void retryQuery(LoadingDialog loadingDialog) {
        queryVipStatus(loadingDialog);
    }

    /**
     * Decrements first, so from a start of 4 the query runs at most four times: counts 3, 2 and 1
     * retry after one second, and 0 dismisses the dialog. A failed query, or an expire time not
     * past the baseline, counts as not yet paid. Otherwise the dialog closes and onPayFinished
     * runs.
     */
    private void onPollResult(LoadingDialog loadingDialog, boolean success, PayHistoryResponse resp) {
        remainingPollCount--;
        if (!success || UserPrefs.getExpireTime(requireContext()) <= lastVipCheckTime) {
            if (remainingPollCount > 0L) { // retry in 1 second
                Handler h = new Handler();
                h.postDelayed(() -> retryQuery(loadingDialog), 1000L);
            } else {
                loadingDialog.dismiss();
            }
            return;
        }
        loadingDialog.dismiss();
        onPayFinished();
    }

    /**
     * Selecting a plan redraws the list and starts checkAndPay at once, so a tap on a plan opens
     * the pay choice.
     */
    private void onPlanSelected(VipItem plan) {
        selectPlan(plan);
        planAdapter.notifyDataSetChanged();
        checkAndPay();
    }

    private void onAgreementClick(View v) {
        PageNavigator.openAdditionalPage(requireActivity());
    }

    /**
     * Bound to the avatar image in initViews. It hosts UserCenterPlaceholderFragment in
     * SmartFragmentActivity with extra_mode 3.
     */
    private void onBenefitsClick(View v) {
        Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", UserCenterPlaceholderFragment.class.getName());
        intent.putExtra("extra_mode", 3);
        startActivity(intent);
    }

    private void onPrivacyClick(View v) {
        PageNavigator.openPrivacyPolicy(requireActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only when registerPayReceiver created a receiver, matching each registration
        // made in onViewCreated.
        if (payStatusReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(payStatusReceiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start while logged in refreshes pay info behind a loading dialog, and the callback
        // then runs onPayFinished. Logged-out users keep the header drawn in onViewCreated.
        if (UserPrefs.isLogin(requireContext())) {
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
            AccountActions.queryUserPayInfo(requireActivity(),
                    (success, resp) -> onStartQueryResult(loadingDialog, success, resp));
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Config must load before initViews binds the plan list, and the views must exist before
        // refreshVipInfo writes to them.
        registerPayReceiver(requireContext());
        initViews(v);
        refreshVipInfo();
    }
}

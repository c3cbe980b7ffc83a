/*
 * Completes phone sign-up or login for a phone number passed in the arguments. The user requests
 * an SMS code, types it, optionally sets a password, accepts the agreement and submits. The
 * is_check_pass argument controls whether the password row is shown and required, and a server
 * reply marked unprocessable switches that row back on. Each network step shows a LoadingDialog
 * and hands its result to a handler that dismisses it first. On success, the first registration is
 * logged once. The host activity's extra_mode then decides whether to return a result, finish, or
 * navigate to personal info.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import base.common.android.storage.SharedPrefs;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.StatusResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.UserInfoResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.ColorIds;
import com.draveto.module.smartapp.style.defaultstyle.PageNavigator;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;

import java.util.HashMap;
import java.util.Map;

public class UserCenterRegisterFragment extends BaseFragment {

    private String phoneNumber;
    /**
     * When true, the password row is hidden and an empty password is sent; handleRegisterResult
     * can reset it to false.
     */
    private boolean isCheckPass;
    /**
     * Holds the password_layout view, shown or hidden in step with isCheckPass.
     */
    private View codeLayout;
    private TextView sendCodeButton;
    /**
     * Bound to code_input; its trimmed text is sent as the SMS code.
     */
    private EditText phoneInput;
    private EditText passwordInput;
    private CheckBox agreeCheckBox;

    public UserCenterRegisterFragment() {
        super(LayoutIds.fragment_user_center_register);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before initViews, which uses isCheckPass and phoneNumber to set
        // up the form.
        readArguments();
        initViews(view);
    }

    private void readArguments() {
        @NonNull Bundle arguments = requireArguments();
        isCheckPass = arguments.getBoolean("is_check_pass", false);
        phoneNumber = arguments.getString("phone_number");
    }

    private void initViews(@NonNull View view) {
        codeLayout = view.findViewById(ViewIds.password_layout);
        codeLayout.setVisibility(isCheckPass ? View.GONE : View.VISIBLE);

        EditText phoneNumberEditText = view.findViewById(ViewIds.phone_number_input);
        phoneNumberEditText.setText(phoneNumber); // 设置手机号码
        // The number cannot be edited here, so the code is always requested for and submitted with
        // the number from the arguments.
        phoneNumberEditText.setFocusable(false); // 禁止编辑
        phoneNumberEditText.setFocusableInTouchMode(false); // 禁止获取焦点

        phoneInput = view.findViewById(ViewIds.code_input);
        phoneInput.requestFocus(); // 请求焦点

        agreeCheckBox = view.findViewById(ViewIds.agree_checkbox);

        passwordInput = view.findViewById(ViewIds.password_input);


        sendCodeButton = view.findViewById(ViewIds.send_code);
        sendCodeButton.setOnClickListener(this::onSendCodeClicked);

        view.findViewById(ViewIds.privacy_policy).setOnClickListener(this::onPrivacyClicked);
        view.findViewById(ViewIds.user_agreement).setOnClickListener(this::onUserAgreementClicked);
        view.findViewById(ViewIds.register).setOnClickListener(this::onRegisterClicked);
    }

    private void onSendCodeClicked(View view) {
        sendVerificationCode();
    }

    private void onPrivacyClicked(View view) {
        PageNavigator.openPrivacyPolicy(requireActivity());
    }

    private void onUserAgreementClicked(View view) {
        PageNavigator.openTermsOfService(requireActivity());
    }

    private void onRegisterClicked(View view) {
        submitRegistration();
    }


    private void sendVerificationCode() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        // The loading dialog stays up until startCountdown runs, whether or not sending worked.
        AccountActions.sendSmsCode(requireActivity(), phoneNumber, (success, msg) -> {
            startCountdown(loadingDialog, success, msg);
        });

    }

    private void startCountdown(LoadingDialog loadingDialog, boolean success, StatusResponse msg) {
        loadingDialog.dismiss();
        // On failure only the loading dialog is closed, and the send button stays enabled for
        // another try.
        if (success) {
            passwordInput.requestFocus();
            sendCodeButton.setEnabled(false);
            // 创建90秒倒计时的CountDownTimer
            CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Once the fragment is detached, getString and getResources would throw, so
                    // the timer cancels itself instead.
                    if (getContext() == null) {
                        cancel();
                        return;
                    }
                    // 更新倒计时文本
                    long seconds = millisUntilFinished / 1000;
                    // The division drops the remainder, so a tick with 45300 ms left shows 45.
                    sendCodeButton.setText(getString(StringIds.resend_countdown, seconds));
                    sendCodeButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }

                @Override
                public void onFinish() {
                    // If the fragment is detached, restoring the button is skipped.
                    if (getContext() == null) {
                        return;
                    }
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(StringIds.send_code);
                    sendCodeButton.setTextColor(resolveColor(requireContext(), ColorIds.accentColorAttr));
                }
            };
            // 开始倒计时
            countDownTimer.start();
        }
    }

    private int resolveColor(Context context, int colorAttr) {
        TypedValue value = new TypedValue();
        // Reads a single themed color attribute, falling back to 0 if it cannot be resolved. The
        // TypedArray is recycled after the read, as the platform requires.
        TypedArray arr = context.obtainStyledAttributes(value.data, new int[]{colorAttr});
        int color = arr.getColor(0, 0);
        arr.recycle();
        return color;
    }


    private void submitRegistration() {
        // Checks run in order: agreement, then code, then password. The first failure shows a
        // one-button alert and stops without sending any request.
        if (!agreeCheckBox.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.agreement_required)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        // 判断验证码是否输入，为空提示
        String smsCode = phoneInput.getText().toString().trim();
        // 如果验证码为空，则提示
        if (TextUtils.isEmpty(smsCode)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.code_empty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        String password = "";
        // The password is read and required only while the password row is in use; otherwise it
        // stays the empty string.
        if (!isCheckPass) {
            // 判断密码是否输入，为空提示
            password = passwordInput.getText().toString().trim();
            // 如果密码为空，则提示
            if (TextUtils.isEmpty(password)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(StringIds.password_empty)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })

                        .create()
                        .show();
                return;
            }
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        AccountActions.login(requireActivity(), phoneNumber, password, smsCode, (success, msg) -> handleRegisterResult(loadingDialog, success, msg));
    }

    private void handleRegisterResult(LoadingDialog loadingDialog, boolean success, UserInfoResponse msg) {
        loadingDialog.dismiss();
        if (success) {
            // Both the callback's success flag and the response's own status must hold; a failed
            // call does nothing beyond closing the loading dialog.
            if (msg.isSuccess()) {
                reportFirstRegister();
                // Mode 2 returns RESULT_OK with extra_is_login true and finishes, and mode 3 just
                // finishes. Any other value, including the default 1 when the extra is missing,
                // navigates to personal info.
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
                                .navigate(ViewIds.action_register_to_personal_info);
                        break;
                }
            } else if (msg.isUnprocessable()) {
                // An unprocessable reply reveals the password row and makes the password required
                // on the next submit.
                codeLayout.setVisibility(View.VISIBLE);
                isCheckPass = false;
            }
        }
    }

    /**
     * 上报首次注册事件。
     */
    @SuppressLint("DefaultLocale")
    private void reportFirstRegister() {
        // The stored first_register_timestamp marks the event as already sent, so it is logged at
        // most once while that preference exists.
        if (!SharedPrefs.contains(requireContext(),
                "first_register_timestamp")) {
            SharedPrefs.putLong(requireContext(),
                    "first_register_timestamp",
                    System.currentTimeMillis());
            Map<String, Object> params = new HashMap<>();

            long time_difference = System.currentTimeMillis() -
                    SharedPrefs.getLong(requireContext(),
                            "first_open_timestamp",
                            0L);
            // Counts whole minutes since first open, rounded down. For example, 45 minutes gives
            // "45_minutes", and 150 minutes gives 150/60 = 2, so "2_hours". If no
            // first_open_timestamp is stored, the default 0 makes the difference the full current
            // epoch time.
            long inserval = time_difference / (60 * 1000);
            params.put("minute_since_first_open",
                    inserval);
            params.put("time_since_first_open",
                    inserval < 60 ?
                            String.format("%d_minutes",
                                    inserval) :
                            String.format("%d_hours",
                                    inserval / 60));
            // Records where the user came from, taken from the launching intent's extra_position
            // and defaulting to "settings".
            params.put("from_position",
                    requireActivity().getIntent().getExtras().getString("extra_position", "settings"));
            logEvent("event_user_center_first_registered", params);
        }
    }

}

/*
 * Resets the password for a phone number passed in the arguments. The user requests an SMS code,
 * fills two fields and submits them to AccountActions.resetPassword. Sending the code starts the
 * same 90-second resend countdown as the register screen, and each request shows a LoadingDialog
 * that its callback dismisses. On success the fragment pops itself off the navigation back stack;
 * on failure the user stays on the form.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.StatusResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.QueryResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.ColorIds;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;

public class UserCenterResetPasswordFragment extends BaseFragment {
    private String phoneNumber;
    private TextView sendCodeButton;
    /**
     * Bound to code_input; its text is checked with the code_empty message and passed to
     * resetPassword as the fourth argument.
     */
    private EditText newPasswordInput;
    /**
     * Bound to password_input; its text is checked with the password_empty message and passed as
     * the third argument.
     */
    private EditText confirmInput;
    public UserCenterResetPasswordFragment() {
        super(LayoutIds.fragment_user_center_reset_password);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews(view);
    }

    private void readArguments() {
        @NonNull Bundle arguments = requireArguments();
        phoneNumber = arguments.getString("phone_number");
    }

    private void initViews(@NonNull View view) {
        EditText phoneNumberEditText = view.findViewById(ViewIds.phone_number_input);
        phoneNumberEditText.setText(phoneNumber); // 设置手机号码
        phoneNumberEditText.setFocusable(false); // 禁止编辑
        // The number is shown read-only, so every request uses the value from the arguments.
        phoneNumberEditText.setFocusableInTouchMode(false); // 禁止获取焦点

        newPasswordInput = view.findViewById(ViewIds.code_input);
        confirmInput = view.findViewById(ViewIds.password_input);

        sendCodeButton = view.findViewById(ViewIds.send_code);
        sendCodeButton.setOnClickListener(this::onSendCodeClicked);

        view.findViewById(ViewIds.reset_password).setOnClickListener(this::onSubmitClicked);
    }

    private void onSendCodeClicked(View view) {
        sendVerificationCode();
    }

    private void onSubmitClicked(View view) {
        submitReset();
    }

    private void sendVerificationCode() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        // The loading dialog stays until startCountdown runs, whether or not sending worked.
        AccountActions.sendSmsCode(requireActivity(), phoneNumber, (success, msg) -> {
            startCountdown(loadingDialog, success, msg);
        });
    }

    private void startCountdown(LoadingDialog loadingDialog, boolean success, StatusResponse msg) {
        loadingDialog.dismiss();
        if (success) {
            // After a successful send, focus moves to the password_input field; a failure leaves
            // the button enabled.
            confirmInput.requestFocus();
            sendCodeButton.setEnabled(false);
            // 创建90秒倒计时的CountDownTimer
            CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // After detach, getString would throw, so the timer cancels itself.
                    if (getContext() == null) {
                        cancel();
                        return;
                    }
                    // 更新倒计时文本
                    long seconds = millisUntilFinished / 1000;
                    // Ticks come every 1000 ms, and a tick with 12700 ms left shows 12 because the
                    // division drops the remainder.
                    sendCodeButton.setText(getString(StringIds.resend_countdown, seconds));
                    sendCodeButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
                }

                @Override
                public void onFinish() {
                    // Restoring the button is skipped when the fragment is gone.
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
        // Resolves one color attribute, falling back to 0 if it cannot be resolved, and recycles
        // the TypedArray after reading.
        TypedArray arr = context.obtainStyledAttributes(value.data, new int[]{colorAttr});
        int color = arr.getColor(0, 0);
        arr.recycle();
        return color;
    }

    private void submitReset() {

        String newPassword = newPasswordInput.getText().toString().trim();
        // Both fields must be non-blank after trimming. The first empty one shows an alert, and no
        // request is made.
        if (TextUtils.isEmpty(newPassword)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.code_empty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })

                    .create()
                    .show();
            return;
        }

        String confirmpassword = confirmInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmpassword)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.password_empty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })

                    .create()
                    .show();
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        // Arguments are passed in this order: phone number, the password_input text, then the
        // code_input text.
        AccountActions.resetPassword(requireActivity(), phoneNumber, confirmpassword, newPassword, (success, msg) -> handleResetResult(loadingDialog, success, msg));
    }

    private void handleResetResult(LoadingDialog loadingDialog, boolean success, QueryResponse msg) {
        loadingDialog.dismiss();
        if (success) {
            // Popping returns to the previous destination, so this screen leaves the stack instead
            // of staying under a new one.
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment).popBackStack();
        }
    }

}

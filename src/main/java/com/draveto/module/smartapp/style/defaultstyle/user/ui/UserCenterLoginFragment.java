/*
 * Login screen for a phone number passed in as an argument, working in one of two modes chosen by
 * "is_check_pass": password entry or SMS code entry. onViewCreated reads the arguments before
 * binding views, because view visibility depends on them. submitLogin validates the active field
 * and calls AccountActions.login, and onLoginResult then either finishes the hosting activity or
 * navigates on. A loading dialog covers each network call and is dismissed in its callback
 * whatever the outcome.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.ColorIds;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.StatusResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.UserInfoResponse;

public class UserCenterLoginFragment extends BaseFragment {

    private String phoneNumber;
    /**
     * True means password mode. It can change after creation when the server answers
     * unprocessable.
     */
    private boolean checkPass;
    private View passwordLayout;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView sendCodeButton;

    public UserCenterLoginFragment() {
        super(LayoutIds.userCenterLogin);
    }

    /**
     * Resolves a color attribute through the context's theme and returns 0 when it holds no color.
     * recycle hands the TypedArray back to the framework's pool.
     */
    private int getThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        int[] colorAttrs = new int[]{attr};
        TypedArray a = context.obtainStyledAttributes(typedValue.data, colorAttrs);
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Forwards the same phone number to the verify-code screen as "phone_number".
     */
    private void navigateToVerify(View v) {
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment).navigate(ViewIds.actionVerifyCode, args);
    }

    private void onLoginClick(View v) {
        submitLogin();
    }

    private void onLoginResult(LoadingDialog loadingDialog, boolean success, UserInfoResponse userInfoResponse) {
        loadingDialog.dismiss();
        // On a failed request nothing else happens and the form stays as it was.
        if (!success) {
            return;
        }
        if (userInfoResponse.isSuccess()) {
            // The hosting activity's "extra_mode" decides the exit, defaulting to 1 when absent.
            // Mode 3 just finishes. Mode 2 also returns RESULT_OK with "extra_is_login" true,
            // which LoginContract.parseResult reads. Other values stay in the navigation graph.
            int showType = requireActivity().getIntent()
                    .getExtras()
                    .getInt("extra_mode", 1);
            switch (showType) {
                case 3:
                    requireActivity().finish();
                    break;
                case 2:
                    requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("extra_is_login", true));
                    requireActivity().finish();
                    break;
                default:
                    Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment).navigate(ViewIds.actionAfterLogin);
                    break;
            }
        } else if (userInfoResponse.isUnprocessable()) {
            checkPass = false;
            passwordLayout.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
        }
    }

    private void onSmsSent(LoadingDialog loadingDialog, boolean success, StatusResponse statusResponse) {
        loadingDialog.dismiss();
        if (!success) {
            return;
        }
        codeInput.requestFocus();
        sendCodeButton.setEnabled(false);
        // Runs 90,000 ms with one-second ticks. Integer division shows whole seconds left, so the
        // first label reads about 90, and the button is re-enabled when the timer ends.
        new CountDownTimer(1000 * 90, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick can arrive after the fragment detaches, when getString and getResources
                // would throw, so the timer cancels itself.
                if (getContext() == null) {
                    cancel();
                    return;
                }
                sendCodeButton.setText(getString(StringIds.resend_countdown, millisUntilFinished / 1000));
                sendCodeButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }

            @Override
            public void onFinish() {
                // onFinish has the same guard and leaves the button untouched once the fragment is
                // gone.
                if (getContext() == null) {
                    return;
                }
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(StringIds.resendCode);
                sendCodeButton.setTextColor(getThemeColor(requireContext(), ColorIds.accentColorAttr));
            }
        }.start();
    }

    private void onSendCodeClick(View v) {
        sendVerifyCode();
    }

    /**
     * requireArguments throws if the fragment was opened without arguments. The keys match what
     * the phone-entry screen puts in its bundle.
     */
    private void readArguments() {
        Bundle bundle = requireArguments();
        checkPass = bundle.getBoolean("is_check_pass", false);
        phoneNumber = bundle.getString("phone_number");
    }

    private void sendVerifyCode() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        AccountActions.sendSmsCode(requireActivity(), phoneNumber, (success, response) -> {
            onSmsSent(loadingDialog, success, response);
        });
    }

    private void submitLogin() {
        String password = passwordInput.getText().toString().trim();
        // A password is asked for only where its field is shown, that is when the check passed.
        if (checkPass && TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.password_empty)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        // In password mode, code stays an empty string. In code mode, password is still sent with
        // whatever text the hidden field holds.
        String code = "";
        if (!checkPass) {
            code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(StringIds.code_empty)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .create()
                        .show();
                return;
            }
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        AccountActions.login(requireActivity(), phoneNumber, password, code,
                (success, statusResponse) -> onLoginResult(loadingDialog, success,
                        statusResponse));
    }

    private void bindViews(View view) {
        passwordLayout = view.findViewById(ViewIds.password_layout);
        // passwordLayout and passwordInput get opposite visibility for the same flag, and
        // onLoginResult flips both when it switches modes.
        passwordLayout.setVisibility(checkPass ? View.GONE : View.VISIBLE);

        EditText phoneInput = view.findViewById(ViewIds.phoneInput);
        phoneInput.setText(phoneNumber);
        // The number cannot be edited here; it is fixed by the argument.
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);

        passwordInput = view.findViewById(ViewIds.password_input);
        passwordInput.setVisibility(checkPass ? View.VISIBLE : View.GONE);
        passwordInput.requestFocus();

        codeInput = view.findViewById(ViewIds.code_input);

        sendCodeButton = view.findViewById(ViewIds.send_code);
        sendCodeButton.setOnClickListener(sendCodeButton -> onSendCodeClick(sendCodeButton));

        view.findViewById(ViewIds.loginButton).setOnClickListener(loginButton -> onLoginClick(loginButton));
        view.findViewById(ViewIds.verifyCodeText).setOnClickListener(verifyCodeText -> navigateToVerify(verifyCodeText));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // readArguments must come first, because bindViews uses checkPass and phoneNumber.
        readArguments();
        bindViews(view);
    }
}

/*
 * First step of the phone login flow. It validates the typed phone number, asks the server through
 * AccountActions.preCheck whether the number is registered, and navigates to the login or register
 * screen with the number and the check flag. A loading dialog covers the request and is dismissed
 * in the callback whatever its outcome.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.RegisterResponse;

import java.util.regex.Pattern;

public class UserCenterLoginRegisterFragment extends BaseFragment {

    public UserCenterLoginRegisterFragment() {
        super(LayoutIds.userCenterLoginRegister);
    }

    /**
     * Accepts exactly eleven digits starting with 1. "12345678901" passes, while a ten-digit
     * string, one starting with 2 or one containing a space fails; null and empty give false.
     */
    public boolean isValidPhone(final CharSequence phone) {
        boolean result = false;
        if (phone != null && phone.length() > 0) {
            result = Pattern.matches("^[1]\\d{10}$", phone);
        }
        return result;
    }

    private void onNextClick(EditText phoneInput, View v) {
        // Trimming first means a number typed with leading or trailing spaces still validates, and
        // the emptiness check also catches input made only of spaces.
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(StringIds.phoneEmptyMsg))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        if (!isValidPhone(phone)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(StringIds.phoneInvalidMsg))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        // The callback captures the trimmed phone, so the next screen gets exactly the number that
        // was checked, not whatever the field holds later.
        AccountActions.preCheck(requireActivity(), phone,
                (success, registerResponse) -> onRegisterCheckResult(loadingDialog,
                        phone, success, registerResponse));
    }

    private void onRegisterCheckResult(LoadingDialog loadingDialog, String phone, boolean success, RegisterResponse response) {
        loadingDialog.dismiss();
        if (!success) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phone);
        // UserCenterLoginFragment reads these keys and uses "is_check_pass" to pick password or
        // SMS-code mode.
        bundle.putBoolean("is_check_pass", response.isPassed());
        if (response.isRegistered()) {
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment).navigate(ViewIds.actionToLogin, bundle);
        } else {
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment).navigate(ViewIds.actionToRegister, bundle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText phoneInput = view.findViewById(ViewIds.phoneInput);
        phoneInput.requestFocus();
        view.findViewById(ViewIds.nextButton).setOnClickListener(nextButton -> onNextClick(phoneInput, nextButton));
    }
}

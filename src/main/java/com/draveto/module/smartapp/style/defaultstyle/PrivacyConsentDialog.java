/*
 * Shows a full-screen consent dialog that back presses and outside taps cannot dismiss. Its
 * welcome text links to the terms of service and privacy policy pages. Each link opens WebFragment
 * in SmartFragmentActivity with the matching PageData. The two buttons close the dialog and then
 * call onAgree or onDecline on the listener, if one is set.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.PageData;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebFragment;

public class PrivacyConsentDialog extends DialogFragment {

    interface ConsentListener {
        void onAgree();

        void onDecline();
    }

    /**
     * May stay null; the buttons still close the dialog, just without reporting the choice.
     */
    private ConsentListener listener = null;

    public void setListener(ConsentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.privacyConsentDialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // A full-screen, transparent window lets the inflated layout supply the whole visual.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forces an explicit choice: back presses and outside touches no longer close the dialog.
        setCancelable(false);

        final String termsText = getString(StringIds.dialogTermsText);
        final String policyText = getString(StringIds.dialogPolicyText);
        final String appName = AppInfo.getAppName(requireContext());
        // The format string takes the app name twice and then the two link words. The link words
        // are fetched separately so their positions can be found in the formatted text.
        String welcomeMessage = getString(StringIds.dialogWelcomeMessage, appName, appName, termsText, policyText);
        SpannableStringBuilder spanText = new SpannableStringBuilder(welcomeMessage);
        // indexOf finds the first occurrence, so the span lands on the earliest match. For
        // example, with the message "Read the Terms" and termsText "Terms", index0 is 9 and the
        // span covers 9 to 14.
        int index0 = welcomeMessage.indexOf(termsText);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", WebFragment.class.getName());
                intent.putExtra("extra_data", PageData.termsOfService(requireContext()));
                startActivity(intent);
            }
        }, index0, index0 + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index1 = welcomeMessage.indexOf(policyText);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", WebFragment.class.getName());
                intent.putExtra("extra_data", PageData.privacyPolicy(requireContext()));
                startActivity(intent);
            }
        }, index1, index1 + policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(ViewIds.message)).setText(spanText);
        ((TextView) view.findViewById(ViewIds.message)).setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(ViewIds.confirm).setOnClickListener((v) -> onAgreeClick(v));
        view.findViewById(ViewIds.cancel).setOnClickListener((v) -> onDeclineClick(v));
    }

    private void onAgreeClick(View view) {
        // Dismisses first and then reports; onDeclineClick follows the same order.
        dismiss();
        if (listener != null) {
            listener.onAgree();
        }
    }

    private void onDeclineClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onDecline();
        }
    }

    @Override
    public void dismiss() {
        // Allows closing even after the host saved its state, which avoids IllegalStateException.
        dismissAllowingStateLoss();
    }
}

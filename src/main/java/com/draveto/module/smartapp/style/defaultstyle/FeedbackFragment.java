/*
 * Feedback form that requires a contact value, sends the contact and the message through
 * FeedbackHelper, and reports the result in a dialog. On success, confirming the dialog closes the
 * hosting activity. On failure, or when the contact is missing, the form stays open for another
 * try. The cancel button closes the activity directly.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.FeedbackHelper;

public class FeedbackFragment extends BaseFragment {

    public FeedbackFragment() {
        super(LayoutIds.fragment_feedback);
    }

    private void onBackClicked(View view) {
        requireActivity().finish();
    }

    /**
     * Of the result dialogs, only the success one finishes the activity, so the user sees the
     * confirmation before leaving.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        requireActivity().finish();
    }

    private void showResultDialog(boolean success) {
        if (success) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(StringIds.feedback_success))
                    .setPositiveButton(android.R.string.ok, this::onOkClicked)
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(StringIds.feedback_failed))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                    .create()
                    .show();
        }
    }

    private void onSubmitClicked(View view, View button) {
        TextView tvContact = view.findViewById(ViewIds.contact);
        // All spaces are removed first, so input made only of spaces counts as empty, and "12 34"
        // is sent as "1234".
        String contactText = tvContact.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(contactText)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(StringIds.feedback_contact_empty))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                    .create()
                    .show();
            return;
        }

        TextView tvContent = view.findViewById(ViewIds.content);
        // The message body is sent as typed and may be empty; only the contact is checked.
        String content = tvContent.getText().toString();

        // The result comes back through a callback, and showResultDialog picks the dialog from the
        // success flag.
        FeedbackHelper.submit(
                requireContext(),
                contactText,
                content,
                success -> showResultDialog(success));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(ViewIds.btn_cancel)
                .setOnClickListener(this::onBackClicked);

        View btnSend = view.findViewById(ViewIds.btn_confirm);
        // The root view is captured so the submit handler can find the contact and content fields.
        btnSend.setOnClickListener(subView -> onSubmitClicked(view, subView));
    }
}

/*
 * Full-screen dialog offering ad removal: its button launches a VipContract purchase flow, and the
 * outcome reaches an optional ResultListener. A successful purchase dismisses and reports true;
 * the cancel button dismisses and reports false.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.style.defaultstyle.membership.contract.VipContract;

public class RemoveAdsDialog extends DialogFragment {

    interface ResultListener {
        void onResult(boolean purchased);
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is started.
     */
    private final ActivityResultLauncher<String> resultLauncher = registerForActivityResult(
            new VipContract(),
            this::onPurchaseResult);

    /**
     * Optional; with no listener set, results only close the dialog.
     */
    private ResultListener listener = null;

    public RemoveAdsDialog() {
        // Left cancellable, so a back press closes the dialog without calling the listener.
        super(LayoutIds.removeAdsDialog);
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    private void onPurchaseResult(Boolean succeed) {
        // A false result leaves the dialog open and tells the listener nothing.
        if (succeed) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancelClicked);

        ((TextView) view.findViewById(ViewIds.messageView)).setText(getString(StringIds.removeAdsMessage));

        ((Button) view.findViewById(ViewIds.removeAdsButton)).setText(getString(StringIds.removeAdsButton));
        view.findViewById(ViewIds.removeAdsButton).setOnClickListener(this::onRemoveAdsClicked);
    }

    private void onCancelClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onResult(false);
        }
    }

    private void onRemoveAdsClicked(View v) {
        // The string remove_ads is the input handed to VipContract; its result arrives in
        // onPurchaseResult.
        resultLauncher.launch("remove_ads");
    }
}

/*
 * Asks the user to pay for VIP access at a given position, as a full-screen dialog whose texts
 * come from remote config, then a bundled asset, then string resources. The caller sets a
 * listener, and optionally a position, before showing it; without a listener the dialog closes as
 * soon as its view exists. Pay launches the VipContract activity with the position, and only a
 * true result closes the dialog and reports true. Cancel closes it and reports false. A banner is
 * shown while the view lives: the ad controller is bound in onViewCreated and released in
 * onDestroyView.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartad.AdController;
import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartapp.style.defaultstyle.membership.contract.VipContract;

import lib.core.utils.assets.AssetUtils;
import lib.core.utils.config.ConfigUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayDialog extends DialogFragment {

    interface ResultListener {
        void onResult(boolean result);
    }

    private static class DialogText {
        String title, message, warning, cancelText, payText;
    }

    /**
     * Not kept in arguments, so a dialog the system recreates comes back with a null listener and
     * dismisses itself in onViewCreated.
     */
    private ResultListener listener = null;

    /**
     * Selects which position_list entry supplies the dialog text, and is also the input sent to
     * VipContract. It stays "reward_default" when setPosition is not called.
     */
    private String position = "reward_default";

    private final AdController adManager = AdManager.getController();

    /**
     * Registered during field initialization because registerForActivityResult must be called
     * before the fragment is created. The callback receives the contract's Boolean result.
     */
    private final ActivityResultLauncher<String> requestLauncher = registerForActivityResult(new VipContract(), (result) -> onRequestResult(result));

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public PayDialog() {
        super(LayoutIds.requestVipDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Stretches the window to the full screen and clears its background, so the layout
            // draws its own backdrop instead of the default dialog frame.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A listener is needed to report the outcome, so a dialog shown without one closes before
        // binding ads or wiring buttons.
        if (listener == null) {
            dismiss();
            return;
        }

        adManager.bind(this);
        adManager.showBanner("ad_banner_request_vip_permission", (ViewGroup) view.findViewById(ViewIds.adContainer));

        // The price is passed empty, so each "@price" token in configured text is removed; for
        // example, "Pay @price to unlock" becomes "Pay  to unlock".
        DialogText dialogText = resolveDialogText(requireContext(), "");
        ((TextView) view.findViewById(ViewIds.title)).setText(dialogText.title);
        ((TextView) view.findViewById(ViewIds.message)).setText(dialogText.message);
        ((Button) view.findViewById(ViewIds.confirm)).setText(dialogText.payText);
        ((Button) view.findViewById(ViewIds.cancel)).setText(dialogText.cancelText);
        // The warning stays hidden unless it has text. A config entry without a "warning" key
        // leaves it null, which isEmpty also treats as empty.
        if (!TextUtils.isEmpty(dialogText.warning)) {
            ((TextView) view.findViewById(ViewIds.warning)).setText(dialogText.warning);
            ((TextView) view.findViewById(ViewIds.warning)).setVisibility(View.VISIBLE);
        }

        view.findViewById(ViewIds.confirm).setOnClickListener((v) -> onPayClick(v));
        view.findViewById(ViewIds.cancel).setOnClickListener((v) -> onCancelClick(v));
    }

    @Override
    public void onDestroyView() {
        // Releases the controller bound in onViewCreated before the view goes away.
        adManager.release();
        super.onDestroyView();
    }

    private void onRequestResult(Boolean result) {
        // A false result leaves the dialog open, so the user can try again or cancel.
        if (result) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    private void onPayClick(View view) {
        requestLauncher.launch(position);
    }

    private void onCancelClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onResult(false);
        }
    }

    @Override
    public void dismiss() {
        // Routed through dismissAllowingStateLoss so that closing from a result callback after the
        // host saved its state does not throw IllegalStateException.
        dismissAllowingStateLoss();
    }

    /**
     * Tries remote config, then the bundled asset, then built-in strings, and takes the first
     * source that yields a complete entry for the current position.
     */
    private DialogText resolveDialogText(Context context, String price) {
        DialogText dialogText = loadDialogTextFromConfig(context, price);
        if (dialogText != null) {
            return dialogText;
        }
        dialogText = loadDialogTextFromAssets(context, price);
        if (dialogText != null) {
            return dialogText;
        }

        return defaultDialogText(context, price);
    }

    private DialogText defaultDialogText(Context context, String price) {
        DialogText dialogText = new DialogText();
        dialogText.title = context.getString(StringIds.requestVipTitle);
        dialogText.message = context.getString(StringIds.requestVipMessage);
        dialogText.warning = "";
        dialogText.cancelText = context.getString(android.R.string.cancel);
        dialogText.payText = context.getString(StringIds.requestVipPay);
        return dialogText;
    }

    private DialogText loadDialogTextFromConfig(Context context, String price) {
        String jsonText = ConfigUtils.getString(context, "request_vip_permission_config");
        return parseDialogText(jsonText, price);
    }

    private DialogText loadDialogTextFromAssets(Context context, String price) {
        String assetName = "request_vip_permission.json";
        boolean exist = AssetUtils.exists(context, assetName);
        if (!exist) {
            return null;
        }

        String jsonText = AssetUtils.readText(context, assetName);
        return parseDialogText(jsonText, price);
    }

    /**
     * Scans position_list for the first entry whose "position" equals the field. That entry
     * decides the result: its "pay_dialog" object becomes the text, or null is returned without
     * checking later entries. A missing title, message, button_cancel or button_pay key, or bad
     * JSON, throws; the error is logged and null is returned, so the caller falls back to the next
     * source.
     */
    private DialogText parseDialogText(String jsonText, String price) {
        if (TextUtils.isEmpty(jsonText)) {
            return null;
        }

        try {
            JSONObject root = new JSONObject(jsonText);
            if (root.has("position_list")) {
                JSONArray array = root.getJSONArray("position_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject p = array.getJSONObject(i);
                    String pos = p.getString("position");
                    if (!pos.equals(position)) {
                        continue;
                    }

                    if (p.has("pay_dialog")) {
                        JSONObject dialogObject = p.getJSONObject("pay_dialog");
                        DialogText dialogText = new DialogText();
                        dialogText.title = dialogObject.getString("title");
                        dialogText.title = dialogText.title.replace("@price", price);
                        dialogText.message = dialogObject.getString("message");
                        dialogText.message = dialogText.message.replace("@price", price);
                        dialogText.cancelText = dialogObject.getString("button_cancel");
                        dialogText.cancelText = dialogText.cancelText.replace("@price", price);
                        dialogText.payText = dialogObject.getString("button_pay");
                        dialogText.payText = dialogText.payText.replace("@price", price);
                        if (dialogObject.has("warning")) {
                            // Unlike the other fields, the warning gets no "@price" substitution.
                            dialogText.warning = dialogObject.getString("warning");
                        }
                        return dialogText;
                    }

                    return null;
                }
            }
        } catch (Exception e) {
            Log.e("PayDialog", "parseDialogText failed", e);
        }
        return null;
    }
}

/*
 * Full-screen dialog that offers to unlock a position by watching a reward ad. Its text comes from
 * the first source that has an entry for the current position: a remote config string, then a
 * bundled asset, then string resources. Confirm shows a loading view and requests the ad. After a
 * successful ad it requests the reward and closes with true once the reward is granted; a failed
 * ad request also closes with true. Cancel closes with false, and a dialog with no listener
 * dismisses itself as soon as its view is created.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSession;

import lib.common.core.assets.AssetUtils;
import lib.common.core.update.UpdateManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnlockDialogFragment extends DialogFragment {

    private DialogCallback listener = null;
    /**
     * Used when setPosition is never called; it selects both the text entry and the ad placement.
     */
    private String position = "reward_default";
    /**
     * Obtained at construction, bound to this fragment in onViewCreated and detached in
     * onDestroyView.
     */
    private final AdSession adManager = AdManager.getSession();

    public UnlockDialogFragment() {
        super(LayoutIds.dialog_unlock);
    }

    private void onCancelClicked(View view) {
        dismiss();

        if (listener != null) {
            listener.onResult(false);
        }
    }

    /**
     * An unsuccessful reward leaves the dialog open with no result, so the user can try again or
     * cancel.
     */
    private void onRewardResult(boolean success) {
        if (success) {
            dismiss();

            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    private void onAdResult(View loadingView, boolean success) {
        if (success) {
            adManager.requestRewardAfterAd(position, this::onRewardResult);

            // hide the loadingView with some delay
            loadingView.postDelayed(() -> loadingView.setVisibility(View.GONE), 500);
        } else {
            dismiss();
            listener.onResult(true);
        }
    }

    private void onRewardClicked(View loadingView, View view) {
        // Debounced through the shared ClickGuard, so a tap within 500 ms of any other accepted
        // guarded click is ignored.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // The loading view stays visible until the ad result arrives; on failure the dialog closes
        // instead.
        loadingView.setVisibility(View.VISIBLE);
        adManager.requestReward(position, (success) -> onAdResult(loadingView, success));
    }

    private DialogText defaultDialogText(Context context) {
        DialogText dialogText = new DialogText();
        dialogText.title = context.getString(StringIds.unlock_title);
        dialogText.message = context.getString(StringIds.unlock_message);
        // An empty warning keeps the warning view hidden in onViewCreated.
        dialogText.warning = "";
        dialogText.cancelText = context.getString(android.R.string.cancel);
        dialogText.confirmText = context.getString(StringIds.unlock_watch_reward);
        return dialogText;
    }

    @Override
    public void dismiss() {
        // Every dismiss, including internal ones, goes through dismissAllowingStateLoss, so
        // closing after onSaveInstanceState does not throw.
        dismissAllowingStateLoss();
    }

    /**
     * Tries remote, then local, then defaults; each source returns null when it has no usable
     * entry for the position.
     */
    private DialogText loadDialogText(Context context) {
        {
            DialogText remoteDialogText = loadRemoteDialogText(context);
            if (remoteDialogText != null) {
                return remoteDialogText;
            }
        }

        {
            DialogText localDialogText = loadLocalDialogText(context);
            if (localDialogText != null) {
                return localDialogText;
            }
        }

        return defaultDialogText(context);
    }

    private DialogText loadLocalDialogText(Context context) {
        // Bundled asset with the same JSON shape as the remote config; if the file is absent, the
        // defaults are used.
        final String fileName = "request_vip_permission.json";
        if (AssetUtils.exists(context, fileName)) {
            final String content = AssetUtils.readText(context, fileName);
            return parseDialogText(content);
        }

        return null;
    }

    private DialogText loadRemoteDialogText(Context context) {
        // Null or empty config text makes parseDialogText return null, which falls through to the
        // local asset.
        String jsonText = UpdateManager.getConfig(context, "request_vip_permission_config");
        return parseDialogText(jsonText);
    }

    @Override
    public void onDestroyView() {
        adManager.detach();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();

            // Stretches the dialog window to full screen, and the transparent background below
            // drops the default window frame so only the layout draws.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a listener no result could be delivered, so the dialog closes before any setup.
        if (listener == null) {
            dismiss();
            return;
        }

        DialogText dialogText = loadDialogText(requireContext());

        TextView tvTitle = view.findViewById(ViewIds.title);
        tvTitle.setText(dialogText.title);
        TextView tvMessage = view.findViewById(ViewIds.message);
        tvMessage.setText(dialogText.message);

        Button btnYes = view.findViewById(ViewIds.btn_confirm);
        btnYes.setText(dialogText.confirmText);

        Button btnNo = view.findViewById(ViewIds.btn_cancel);
        btnNo.setText(dialogText.cancelText);

        // 有些地方可以不需要warning字段
        if (!TextUtils.isEmpty(dialogText.warning)) {
            TextView tvWarning = view.findViewById(ViewIds.warning);
            tvWarning.setText(dialogText.warning);
            tvWarning.setVisibility(View.VISIBLE);
        }

        // The session is bound to this fragment before the banner is placed in banner_container.
        adManager.attachFragment(this);
        adManager.showBanner("ad_banner_request_vip_permission",
                (ViewGroup) view.findViewById(ViewIds.banner_container));

        btnNo.setOnClickListener(this::onCancelClicked);

        View rewardView = view.findViewById(ViewIds.loading_view);
        btnYes.setOnClickListener(subView -> onRewardClicked(rewardView, subView));
    }

    /**
     * Expects an object with a position_list array. Each entry has a position and may have a
     * reward_dialog with title, message, button_cancel, button_reward and an optional warning.
     */
    private DialogText parseDialogText(String content) {
        if (TextUtils.isEmpty(content)) return null;

        try {
            JSONObject json = new JSONObject(content);
            if (json.has("position_list")) {
                JSONArray positionList = json.getJSONArray("position_list");
                for (int i = 0, size = positionList.length(); i < size; i++) {
                    JSONObject jsonObject = positionList.getJSONObject(i);
                    String targetPosition = jsonObject.getString("position");
                    // The first entry that matches the position decides; if it lacks reward_dialog
                    // the result is null and later entries are not checked.
                    if (targetPosition.equals(this.position)) {
                        if (jsonObject.has("reward_dialog")) {
                            JSONObject rewardDialog = jsonObject.getJSONObject("reward_dialog");
                            DialogText dialogText = new DialogText();
                            // A missing required key throws JSONException, which is logged and
                            // turns the whole result into null.
                            dialogText.title = rewardDialog.getString("title");
                            dialogText.message = rewardDialog.getString("message");
                            dialogText.cancelText = rewardDialog.getString("button_cancel");
                            dialogText.confirmText = rewardDialog.getString("button_reward");
                            // Without a warning the field stays null, which TextUtils.isEmpty
                            // treats the same as empty.
                            if (rewardDialog.has("warning")) {
                                dialogText.warning = rewardDialog.getString("warning");
                            }
                            return dialogText;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("UnlockDialog", "parseDialogText failed", e);
        }
        return null;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Holds the five displayed strings; warning may be null or empty.
     */
    private static class DialogText {
        String title;
        String message;
        String warning;
        String cancelText;
        String confirmText;
    }

    /**
     * Receives true when the position should be unlocked and false on cancel.
     */
    interface DialogCallback {
        void onResult(boolean success);
    }

}

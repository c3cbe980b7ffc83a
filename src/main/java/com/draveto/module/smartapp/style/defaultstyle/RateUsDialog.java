/*
 * Shows a full-screen, non-cancellable rate prompt whose texts come from the first usable source
 * among remote config, a bundled rate_config.json asset and string resources. onViewCreated
 * resolves the text, fills or hides the title and later views, and wires three buttons. Rate and
 * feedback both call RateHelper.recordRated, later calls RateHelper.recordLater, and each button
 * logs an event before dismissing.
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

import lib.common.app.config.RemoteConfig;
import lib.common.app.assets.AssetConfig;

import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.BaseDialogFragment;
import com.draveto.module.smartapp.base.RateHelper;

import org.json.JSONObject;

public class RateUsDialog extends BaseDialogFragment {

    /**
     * Texts for one showing; a parsed source fills all five fields or none, since parsing fails as
     * a whole on any missing key.
     */
    private static class DialogText {
        String title;
        String message;
        String laterText;
        String feedbackText;
        String rateText;
    }

    public RateUsDialog() {
        super(LayoutIds.rateUsDialog);
        // Back presses and outside touches do not dismiss, so the dialog closes only through one
        // of its buttons.
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        // Dismisses even after the host state is saved, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Stretches the window over the whole screen and clears its default background so only
            // the layout's own views show.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = requireContext();
        DialogText dialogText = resolveDialogText(context);

        // An empty title, such as "" under a source's title key, hides the title view instead of
        // leaving a blank line.
        if (TextUtils.isEmpty(dialogText.title)) {
            view.findViewById(ViewIds.titleView).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ViewIds.titleView)).setText(dialogText.title);
        }
        ((TextView) view.findViewById(ViewIds.messageView)).setText(dialogText.message);

        ((Button) view.findViewById(ViewIds.rateButton)).setText(dialogText.rateText);
        ((Button) view.findViewById(ViewIds.feedbackButton)).setText(dialogText.feedbackText);
        // Same rule for the later button: with no text it is removed from the layout.
        if (TextUtils.isEmpty(dialogText.laterText)) {
            view.findViewById(ViewIds.laterButton).setVisibility(View.GONE);
        } else {
            ((Button) view.findViewById(ViewIds.laterButton)).setText(dialogText.laterText);
        }

        view.findViewById(ViewIds.rateButton).setOnClickListener(this::onRateClicked);
        view.findViewById(ViewIds.feedbackButton).setOnClickListener(this::onFeedbackClicked);
        view.findViewById(ViewIds.laterButton).setOnClickListener(this::onLaterClicked);
    }

    // Remote config first, then the bundled asset, then the built-in strings.
    private DialogText resolveDialogText(Context context) {
        // A source counts only when it parses fully; otherwise the next one is tried, so remote
        // JSON without dialog_text falls through to the asset.
        DialogText dialogText = loadRemoteDialogText(context);
        if (dialogText != null) {
            return dialogText;
        }
        dialogText = loadAssetDialogText(context);
        if (dialogText != null) {
            return dialogText;
        }
        return buildDefaultText(context);
    }

    private DialogText buildDefaultText(Context context) {
        DialogText text = new DialogText();

        text.title = context.getString(StringIds.rateUsTitle);
        // The @app_name placeholder is replaced with the app's name, just as for parsed texts.
        text.message = context.getString(StringIds.rateUsMessage).replace("@app_name", AppInfo.getAppName(
                getContext()));
        text.laterText = context.getString(StringIds.rateUsLater);
        text.feedbackText = context.getString(StringIds.rateUsFeedback);
        text.rateText = context.getString(StringIds.rateUsRate);

        return text;
    }

    private DialogText loadAssetDialogText(Context context) {
        // Without the asset file this source yields null and the built-in strings are used.
        if (AssetConfig.exists(context, "rate_config.json")) {
            return parseDialogText(AssetConfig.readText(context, "rate_config.json"));
        }
        return null;
    }

    private DialogText loadRemoteDialogText(Context context) {
        return parseDialogText(RemoteConfig.getString(context, "rate_config"));
    }

    private DialogText parseDialogText(String jsonStr) {
        // Null or empty input means this source is skipped.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A JSON object without dialog_text also returns null.
            if (json.has("dialog_text")) {
                JSONObject dialogTextJson = json.getJSONObject("dialog_text");
                DialogText dialogText = new DialogText();
                // getString throws when any of the five keys is absent; the catch below turns that
                // into null, so partly filled text is never returned.
                dialogText.title = dialogTextJson.getString("title");
                dialogText.message = dialogTextJson.getString("message").replace("@app_name",
                        AppInfo.getAppName(getContext()));
                dialogText.laterText = dialogTextJson.getString("button_later");
                dialogText.feedbackText = dialogTextJson.getString("button_feedback");
                dialogText.rateText = dialogTextJson.getString("button_rate");
                return dialogText;
            }
        } catch (Exception e) {
            Log.e("RateUsDialog", "parseDialogText failed", e);
        }
        return null;
    }

    private void onRateClicked(View v) {
        Context context = requireContext();
        // Rate and feedback both record the prompt as rated; only the later button calls
        // recordLater.
        RateHelper.recordRated(context);
        PageNavigator.gotoMarket(requireActivity());
        logEvent("event_rate_us_rate_clicked");

        dismiss();
    }

    private void onFeedbackClicked(View v) {
        Context context = requireContext();
        RateHelper.recordRated(context);
        PageNavigator.openFeedbackPage(requireActivity());
        logEvent("event_rate_us_feedback_clicked");

        dismiss();
    }

    private void onLaterClicked(View v) {
        Context context = requireContext();
        RateHelper.recordLater(context);
        logEvent("event_rate_us_later_clicked");

        dismiss();
    }
}

/*
 * Shows a full-screen dialog that cannot be cancelled. It displays a price from a VipItem, lets
 * the user pick one of two options and reports the pick through OnChoiceListener. The item and a
 * flag are kept in the fragment arguments so the dialog can be rebuilt. The listener lives only in
 * a field, so it must be set again with setOnChoiceListener after the dialog is recreated. The
 * flag decides whether the first option is offered and which option starts checked.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.style.defaultstyle.membership.storage.VipItem;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;

public class ChoiceDialogFragment extends DialogFragment {
    /**
     * Null until setOnChoiceListener is called; while null, onConfirmClicked only dismisses.
     */
    private OnChoiceListener choiceListener = null;

    /** For the fragment manager, which makes the dialog again from its arguments after a restart. */
    public ChoiceDialogFragment() {
        super(LayoutIds.dialog_choice);
        // Back presses and outside touches do not close the dialog, so only the confirm and close
        // buttons end it.
        setCancelable(false);
    }

    public ChoiceDialogFragment(VipItem info, boolean flag) {
        this();
        Bundle args = new Bundle();
        args.putSerializable("info", info);
        args.putBoolean("flag", flag);
        // Stored under "info" and "flag", the keys onViewCreated reads back.
        setArguments(args);
    }

    @Override
    public void dismiss() {
        // Avoids the exception a plain dismiss throws when called after the host has saved its
        // state; the dismissal may then be lost on restore.
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Stretches the window to fill the screen and clears the default background so the
            // layout draws its own backdrop.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VipItem info = (VipItem) requireArguments().getSerializable("info");
        boolean defaultChecked = requireArguments().getBoolean("flag");
        ((TextView) view.findViewById(ViewIds.price)).setText(getString(StringIds.choice_price, String.valueOf(info.price)));
        Checkable checkable1 = view.findViewById(ViewIds.first_option_check);
        Checkable checkable2 = view.findViewById(ViewIds.second_option_check);
        // The two options behave as a radio pair: each click checks its own box and unchecks the
        // other.
        view.findViewById(ViewIds.second_option).setOnClickListener(v -> {
            checkable1.setChecked(false);
            checkable2.setChecked(true);
        });
        // With flag true, the first option is made visible, given a click handler and preselected.
        // With flag false, only the second option is checked and the first option gets no click
        // handler.
        if (defaultChecked) {
            view.findViewById(ViewIds.first_option).setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.first_option).setOnClickListener(v -> {
                checkable1.setChecked(true);
                checkable2.setChecked(false);
            });
            checkable1.setChecked(true);
        } else {
            checkable2.setChecked(true);
        }
        view.findViewById(ViewIds.confirm).setOnClickListener(v -> onConfirmClicked(checkable2, v));
        view.findViewById(ViewIds.close).setOnClickListener(this::onCloseClicked);
    }

    private void onConfirmClicked(Checkable checkable, View view) {
        if (choiceListener != null) {
            // Sends 1 when the second option is checked and 0 otherwise, so with flag false and no
            // change the result is 1.
            choiceListener.onChoice(checkable.isChecked() ? 1 : 0);
        }
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        choiceListener = listener;
    }

    /**
     * pos is 0 for the first option and 1 for the second.
     */
    interface OnChoiceListener {
        void onChoice(int pos);
    }
}

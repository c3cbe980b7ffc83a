package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

/** A spinner shown while the module waits for its server; it may be closed from any callback. */
public class LoadingDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside taps never close the spinner; only a dismiss call does.
        setCancelable(false);
        return new ProgressBar(requireContext());
    }

    /**
     * Closes even after the host saved its state, so a late callback doesn't throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}

/*
 * Lets the user scale the current text sticker with a seek bar and keeps the bar in step when the
 * sticker is scaled another way. Progress maps linearly to scale from 0.35 up to 5.35, and bar and
 * sticker are linked both ways, with the bar's listener detached while the sticker callback moves
 * it. FontListFragment calls applyText to repaint the image and give an empty sticker text.
 */
package com.callenia.xmr.font.color;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.callenia.xmr.font.imgedit.TextStickerView;
import com.callenia.xmr.font.util.DebugLog;

public class TextSizeFragment extends BaseFontFragment {

    private AppCompatSeekBar seekBar;

    private final float scaleRange = 5;
    private final float scaleMin = 0.35f;
    private SeekBar.OnSeekBarChangeListener seekListener;

    private void bindScaleCallback() {
        activity.currentSticker.setOnScaleCallBack(new TextStickerView.OnScaleCallBack() {

            @Override
            public void onScaleChanged(float nowScale) {
                // Inverse of the progress mapping: with max 100, scale 1.35 gives (1.35 - 0.35) /
                // 5 * 100 = 20.
                float v = (nowScale - scaleMin) / scaleRange * seekBar.getMax();
                // Removing the listener first keeps setProgress from calling setScale back on the
                // sticker.
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setProgress((int) v);
                seekBar.setOnSeekBarChangeListener(seekListener);
            }

        });
    }

    private void initSeekBar(View rootView) {
        seekBar = rootView.findViewById(2131231257);
        seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // With max 100, progress 20 gives 20 * 5 / 100 + 0.35 = 1.35, and progress 0 gives
                // the minimum 0.35.
                float v = progress * scaleRange / TextSizeFragment.this.seekBar.getMax() + scaleMin;
                activity.currentSticker.setScale(v);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Binds the callback to whichever sticker is current when a drag starts, and gives
                // an empty sticker placeholder text so scaling has something to show.
                bindScaleCallback();
                getTextOrDefault();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        };
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    public static TextSizeFragment newInstance() {
        return new TextSizeFragment();
    }

    private String getTextOrDefault() {
        // Returns the text as read before any placeholder is set, so an empty sticker still yields
        // the empty value.
        String text = activity.currentSticker.getText();
        if (TextUtils.isEmpty(text)) {
            activity.currentSticker.setText(getString(2131689551));
        }

        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(2131427413, container, false);
        initSeekBar(rootView);
        return rootView;
    }

    public void applyText() {
        // Repaints the image from the activity's bitmap, then fills an empty sticker with the
        // placeholder.
        activity.imageView.setImageBitmap(activity.getBitmap());
        String text = activity.currentSticker.getText();
        if (TextUtils.isEmpty(text)) {
            activity.currentSticker.setText(getString(2131689551));
        }

        DebugLog.debug("onTabSelected文字大小：" + text);

    }

}

package com.callenia.xmr.font.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenia.xmr.font.R;

/**
 * The app's own bar at the top of a screen: a back button on the left, the title, and icon buttons
 * on the right. An edit field placed inside the bar in a layout gets the edit listener.
 */
public class ActionBar extends LinearLayout {
    public final TextView backButton;
    public final TextView titleView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.action_bar_background);
        int padding = getResources().getDimensionPixelSize(R.dimen.action_bar_padding);
        backButton = new TextView(context);
        backButton.setText(R.string.back);
        backButton.setTextColor(getResources().getColor(R.color.action_bar_text));
        backButton.setPadding(padding, padding, padding, padding);
        addView(backButton);
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.action_bar_text));
        titleView.setTextSize(18);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public ImageButton addButton(int iconRes, View.OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(iconRes);
        button.setBackgroundResource(R.color.action_bar_background);
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    public void setEditChangeListener(TextWatcher watcher) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).addTextChangedListener(watcher);
            }
        }
    }
}

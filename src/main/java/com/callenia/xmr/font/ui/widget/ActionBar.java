/*
 * Builds the bar in code in its constructor: the back label comes first, then a title with weight
 * 1 that takes the spare width. Buttons added later, by addButton or as layout children, therefore
 * sit at the right edge. WordButton looks up a string named after its icon and draws it centred
 * over the icon.
 */
package com.callenia.xmr.font.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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
 * on the right, each with its word. An edit field placed inside the bar in a layout gets the edit listener.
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
        // The field is typed as ImageButton but built as a WordButton, so the setImageResource
        // call below also sets the word.
        ImageButton button = new WordButton(getContext());
        button.setImageResource(iconRes);
        button.setBackgroundResource(R.color.action_bar_background);
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    /**
     * An icon button that shows its word, the string "action_" + its icon's name, over the icon;
     * layouts use it for their icon buttons too.
     */
    public static class WordButton extends ImageButton {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String word = "";

        public WordButton(Context context) {
            this(context, null);
        }

        public WordButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(getResources().getColor(R.color.action_bar_text));
            paint.setTextAlign(Paint.Align.CENTER);
            // The size is 12 scaled pixels, which follows the user's font-size setting; for
            // example, 12 × a scaledDensity of 2.0 gives 24 px.
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            // Reads android:src from the layout so a button inflated from XML gets its word
            // through setImageResource. 0 means there is no resource src, and the word then stays
            // empty.
            int src = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            if (src != 0) {
                setImageResource(src);
            }
        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
            // For an icon entry named ic_save, this looks up the string action_ic_save.
            // getIdentifier returns 0 when no such string exists.
            int id = getResources().getIdentifier("action_" + getResources().getResourceEntryName(resId), "string",
                    getContext().getPackageName());
            word = id == 0 ? "" : getResources().getString(id);
            // The word also serves as the accessibility description, so it is empty whenever no
            // word was found.
            setContentDescription(word);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The baseline is (height − ascent − descent) / 2, where ascent is negative; for
            // example, height 100, ascent −20 and descent 5 give 57.5, which centres the text.
            canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }

    public void setEditChangeListener(TextWatcher watcher) {
        // Only direct children are checked. The watcher is added, not replaced, so calling this
        // twice registers it twice.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).addTextChangedListener(watcher);
            }
        }
    }
}

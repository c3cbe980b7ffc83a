/*
 * Draws a saturation/value square, a hue bar and an alpha bar from left to right, and turns
 * touches into a colour. The current colour lives in the hsv array and the alpha field. onDraw
 * reads them to paint the square at the current hue and the alpha bar, and onTouchEvent writes the
 * part that matches the touched region and reports the combined ARGB colour to the listener. The
 * width and spacing setters only change the layout and redraw.
 */
package com.callenia.xmr.font.imgedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour picker: a saturation/value square, a hue bar and an alpha bar side by side. Each touch
 * picks a colour and tells the listener.
 */
public class ColorPickerView extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 1f, 1f};
    private int alpha = 255;
    private int panelSpacing = 30;
    private int alphaPanelWidth = 30;
    private int huePanelWidth = 30;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSpacing(int spacing) {
        panelSpacing = spacing;
        invalidate();
    }

    public void setAlphaPanelWidth(int width) {
        alphaPanelWidth = width;
        invalidate();
    }

    public void setHuePanelWidth(int width) {
        huePanelWidth = width;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private int squareWidth() {
        // The square takes whatever width the two bars and two gaps leave, at least 1 so that
        // later divisions by it cannot divide by zero. For example, width 300 with spacing and
        // bars of 30 gives 300 - 60 - 30 - 30 = 180.
        return Math.max(1, getWidth() - 2 * panelSpacing - huePanelWidth - alphaPanelWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = squareWidth();
        int height = Math.max(1, getHeight());
        int step = 8;
        for (int x = 0; x < size; x += step) {
            for (int y = 0; y < height; y += step) {
                // Saturation grows from left to right and value falls from top to bottom, drawn in
                // 8-pixel cells at the current hue.
                paint.setColor(Color.HSVToColor(new float[]{hsv[0], x / (float) size, 1f - y / (float) height}));
                canvas.drawRect(x, y, x + step, y + step, paint);
            }
        }
        int hueLeft = size + panelSpacing;
        for (int y = 0; y < height; y += 2) {
            paint.setColor(Color.HSVToColor(new float[]{360f * y / height, 1f, 1f}));
            canvas.drawRect(hueLeft, y, hueLeft + huePanelWidth, y + 2, paint);
        }
        int alphaLeft = hueLeft + huePanelWidth + panelSpacing;
        for (int y = 0; y < height; y += 2) {
            // Alpha falls from 255 at the top to 0 at the bottom, in integer steps: with height
            // 200, the row at y = 100 gets 255 - 25500 / 200 = 255 - 127 = 128.
            paint.setColor(Color.HSVToColor(255 - 255 * y / height, hsv));
            canvas.drawRect(alphaLeft, y, alphaLeft + alphaPanelWidth, y + 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // The touch height is turned into a fraction from 0 to 1 and clamped, so drags past the
        // view's edges stay in range.
        float fraction = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
        int size = squareWidth();
        // The square owns x up to its width, and the hue bar owns the gap after it plus its own
        // width; anything further right sets alpha, including the second gap. With the 180-wide
        // square above, x = 200 sets the hue and x = 250 sets alpha, since 250 > 180 + 30 + 30.
        if (x <= size) {
            hsv[1] = Math.max(0f, Math.min(1f, x / size));
            hsv[2] = 1f - fraction;
        } else if (x <= size + panelSpacing + huePanelWidth) {
            hsv[0] = 360f * fraction;
        } else {
            alpha = Math.round(255 * (1f - fraction));
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(alpha, hsv));
        }
        // Returning true keeps the move events coming, so dragging keeps updating the colour.
        return true;
    }
}

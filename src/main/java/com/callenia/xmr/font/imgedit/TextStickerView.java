/*
 * Draws one text, possibly of several lines, centred at offsetX/offsetY and scaled by
 * scaleX/scaleY, and lets the user move it, resize it and pick it. onTouchEvent recomputes the
 * text's on-screen box on every event through measureText(). It decides on ACTION_DOWN what the
 * gesture means, keeps that in touchMode, and acts on it during the moves and at ACTION_UP.
 * Removing, adding, selecting and editing are left to the StickerCallback; this view only shows
 * the selection frame after select() is called. drawTo() paints the text both here and on any
 * other canvas it is given.
 */
package com.callenia.xmr.font.imgedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A line of text over the editor's picture. Dragging moves it; a selected sticker has three
 * handles: delete (top left), add a sticker (top right) and resize (bottom right); tapping the
 * selected text asks to edit it.
 */
public class TextStickerView extends View {
    public interface StickerCallback {
        void onAddRequested();

        void onSelected(TextStickerView sticker);

        void onRemoved(TextStickerView sticker);

        void onEditRequested(TextStickerView sticker);
    }

    public interface OnScaleCallBack {
        void onScaleChanged(float scale);
    }

    /**
     * Radius of the drawn handle circles; near() accepts touches up to twice this, 48 pixels, from
     * a handle's centre on each axis.
     */
    private static final float HANDLE_RADIUS = 24f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF textBounds = new RectF();
    private String text = "";
    private boolean selected;
    /**
     * Extra vertical shift used only for a new sticker's first position in onSizeChanged; changing
     * it later only redraws.
     */
    private int tempLayoutY;
    private StickerCallback callback;
    private OnScaleCallBack scaleCallBack;
    /**
     * Gesture chosen on ACTION_DOWN: 0 none, 1 drag, 2 resize, 3 a tap on the selected text that
     * can still turn into a drag.
     */
    private int touchMode;
    private float lastX;
    private float lastY;

    /** The text's centre in this view, which covers the picture's view: where the saved picture draws it too. */
    public float offsetX;
    public float offsetY;
    /**
     * Set once the first non-zero size has placed the text, so later size changes keep the
     * position the user chose.
     */
    private boolean placed;
    public float scaleX = 1f;
    public float scaleY = 1f;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(64f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.GRAY);
    }

    public void setTempLayoutY(int y) {
        tempLayoutY = y;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    /** The editor's shared edit box; the editor itself moves text between it and the sticker. */
    public void setEditText(EditText editText) {
    }

    public void setOnClickCallBack(StickerCallback callback) {
        this.callback = callback;
    }

    public void setOnScaleCallBack(OnScaleCallBack callBack) {
        this.scaleCallBack = callBack;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
        invalidate();
    }

    public void select() {
        selected = true;
        invalidate();
    }

    public void deselect() {
        selected = false;
        invalidate();
    }

    /** Draws the text at (x, y) of the canvas, at the given scale. */
    public void drawTo(Canvas canvas, float x, float y, float sy, float sx) {
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(sx, sy);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // An empty text still gives one empty line, and trailing empty lines are dropped by
        // split().
        String[] lines = text.split("\n");
        float lineHeight = metrics.descent - metrics.ascent;
        float top = -lineHeight * lines.length / 2f - metrics.ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, top + i * lineHeight, textPaint);
        }
        canvas.restore();
    }

    private float centerX() {
        return offsetX;
    }

    private float centerY() {
        return offsetY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a new sticker starts in the middle, moved by its layout offset
        if (!placed && w > 0 && h > 0) {
            placed = true;
            offsetX = w / 2f;
            offsetY = h / 2f + tempLayoutY;
        }
    }

    /**
     * Fills textBounds with the widest line's width and all lines' height, both scaled and centred
     * on the offset. Touch handling and the frame read textBounds, so this must run before either
     * uses it.
     */
    private void measureText() {
        String[] lines = text.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = (metrics.descent - metrics.ascent) * lines.length;
        textBounds.set(centerX() - width * scaleX / 2f, centerY() - height * scaleY / 2f,
                centerX() + width * scaleX / 2f, centerY() + height * scaleY / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTo(canvas, centerX(), centerY(), scaleY, scaleX);
        if (selected) {
            measureText();
            canvas.drawRect(textBounds, framePaint);
            canvas.drawCircle(textBounds.left, textBounds.top, HANDLE_RADIUS, framePaint);
            canvas.drawCircle(textBounds.right, textBounds.top, HANDLE_RADIUS, framePaint);
            canvas.drawCircle(textBounds.right, textBounds.bottom, HANDLE_RADIUS, framePaint);
        }
    }

    /**
     * A square hit test, not a round one, 2 × HANDLE_RADIUS wide on each side of the point.
     */
    private static boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= HANDLE_RADIUS * 2 && Math.abs(y - py) <= HANDLE_RADIUS * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The box is refreshed on every event, so hits follow the latest position, scale and text.
        measureText();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are checked only while selected, in the order delete, add, resize; on a
                // very small text where they overlap, the first match wins. Delete and add finish
                // the gesture at once with touchMode 0, so the moves that follow do nothing.
                if (selected && near(x, y, textBounds.left, textBounds.top)) {
                    touchMode = 0;
                    if (callback != null) {
                        callback.onRemoved(this);
                    }
                    return true;
                } else if (selected && near(x, y, textBounds.right, textBounds.top)) {
                    touchMode = 0;
                    if (callback != null) {
                        callback.onAddRequested();
                    }
                    return true;
                } else if (selected && near(x, y, textBounds.right, textBounds.bottom)) {
                    touchMode = 2;
                } else if (textBounds.contains(x, y)) {
                    touchMode = selected ? 3 : 1;
                    if (!selected && callback != null) {
                        callback.onSelected(this);
                    }
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {
                    // The scale follows the ratio of the finger's distance from the centre now to
                    // its distance at the last event. From 100 to 120 pixels at scale 1 the new
                    // scale is 1.2. The old distance is at least 1, so there is no division by
                    // zero, and the scale never drops below 0.2.
                    float before = Math.max(1f, (float) Math.hypot(lastX - centerX(), lastY - centerY()));
                    float after = (float) Math.hypot(x - centerX(), y - centerY());
                    setScale(Math.max(0.2f, scaleX * after / before));
                    if (scaleCallBack != null) {
                        scaleCallBack.onScaleChanged(scaleX);
                    }
                } else if (touchMode == 1 || touchMode == 3) {
                    offsetX += x - lastX;
                    offsetY += y - lastY;
                    // Moving more than 4 pixels (x plus y) in one event turns a tap into a drag,
                    // so ACTION_UP will not ask for editing; the text still follows smaller moves.
                    if (Math.abs(x - lastX) + Math.abs(y - lastY) > 4) {
                        touchMode = 1;
                    }
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap on the already selected text that never became a drag asks for
                // editing.
                if (touchMode == 3 && callback != null) {
                    callback.onEditRequested(this);
                }
                touchMode = 0;
                return true;
            default:
                // Other actions, such as a cancel, are consumed but leave touchMode as it was.
                return true;
        }
    }
}

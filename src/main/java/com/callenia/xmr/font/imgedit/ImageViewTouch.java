/*
 * Extends the imagezoom library's touch view so that a listener hears of each fling before the
 * library handles it.
 */
package com.callenia.xmr.font.imgedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The editor's background picture (imagezoom's view), telling a listener of each fling. */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {
    public interface FlingListener {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private FlingListener flingListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingListener(FlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The listener runs first; the library's own fling handling still runs afterwards, and its
        // result is returned.
        if (flingListener != null) {
            flingListener.onFling(e1, e2, velocityX, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}

package com.callenia.xmr.font.imgedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.callenia.xmr.font.ui.activity.EditTextActivity;

/**
 * Draws onto a copy of the editor's picture off the main thread: draw() gets a canvas on the copy
 * and the matrix from the picture's view to the picture; onSaveComplete() gets the copy.
 */
public class ColorPanelBase extends AsyncTask<Bitmap, Void, Bitmap> {
    private final EditTextActivity activity;

    public ColorPanelBase(EditTextActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        // A mutable ARGB_8888 copy, so the canvas can draw on it and the source bitmap stays as it
        // is.
        Bitmap bitmap = params[0].copy(Bitmap.Config.ARGB_8888, true);
        Matrix toBitmap = new Matrix();
        // Inverting the view's matrix maps points given in view coordinates onto the bitmap's
        // pixels.
        activity.imageView.getImageViewMatrix().invert(toBitmap);
        draw(new Canvas(bitmap), toBitmap, bitmap);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onSaveComplete(bitmap);
    }

    public void draw(Canvas canvas, Matrix matrix, Bitmap bitmap) {
    }

    public void onSaveComplete(Bitmap bitmap) {
    }
}

package com.callenia.xmr.font.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Pictures for the text editor and the shared image. */
public class BitmapUtils {

    /** The bitmap at the given size; with recycle set, a source that was replaced is recycled. */
    public static Bitmap scale(Bitmap source, int width, int height, boolean recycle) {
        // Each side is raised to at least 1, because createScaledBitmap rejects a zero or negative
        // size. A width of 0 gives a bitmap 1 pixel wide, not an exception.
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), true);
        // createScaledBitmap can hand back the source itself when the size already matches.
        // Recycling it then would give the caller a dead bitmap.
        if (recycle && scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /** A plain background of the given ARGB colour. */
    public static Bitmap decodeResourceScaled(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Bitmap decodeResource(int drawableId) {
        return BitmapFactory.decodeResource(Utils.getApp().getResources(), drawableId);
    }

    /** The picture of a file, read at no more than about twice the given size. */
    public static Bitmap decodeFileScaled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the file's dimensions into options. It decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again still covers the asked size. For example, a
        // 4000x3000 file asked at 1000x700 gives sample 4 and a 1000x750 bitmap. A width or height
        // of 0 or less keeps the full size.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean saveToFile(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveToUri(Bitmap bitmap, Uri uri) {
        try (OutputStream out = Utils.getApp().getContentResolver().openOutputStream(uri)) {
            // openOutputStream can return null, and that counts as a failed save.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}

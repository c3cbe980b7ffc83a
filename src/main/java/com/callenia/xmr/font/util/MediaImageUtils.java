/*
 * Wraps MediaStore image operations: decoding a bitmap from a content Uri, finding an image's
 * content Uri from its file path, inserting a new image row under Pictures, and clearing a row's
 * pending and expiry columns. insertImageUri and publishImage use the application from
 * Utils.getApp rather than a passed context.
 */
package com.callenia.xmr.font.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.blankj.utilcode.util.Utils;

public class MediaImageUtils {

    // 根据Uri获取Bitmap对象
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().
                    openFileDescriptor(uri, "r");
            // Returns null when the data cannot be decoded or when opening fails; the exception is
            // only printed.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Uri findImageUri(Context context, String path) {
        ContentResolver cr = context.getContentResolver();
        // Matches the DATA column exactly against path, and only the first row's id is used.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public static Uri insertImageUri(String fileName, String suffix) {
        ContentResolver contentResolver = Utils.getApp().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, fileName);
        // The suffix forms the MIME subtype, so png gives image/png. RELATIVE_PATH places the file
        // under Pictures.
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + suffix);
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        DebugLog.debugWithTag("getInsertImgUri", insertUri != null ? insertUri.toString() : "insertUri is null");
        return insertUri;
    }

    public static void publishImage(Uri imageUri) {
        ContentResolver contentResolver = Utils.getApp().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
        // IS_PENDING 0 makes the row visible to other apps, and clearing DATE_EXPIRES keeps it
        // from being removed as expired.
        contentResolver.update(imageUri, values, null, null);
    }
}

/*
 * Keeps media rows as a list in memory, where a row's _ID is its position plus one. insert gives
 * each row that id and, when no DATA path is supplied, a path in the cache folder. row, update and
 * openFile find their row by parsing that id back from the uri. query ignores selection, arguments
 * and order and returns every row, with a null for any projected column the row lacks. The list is
 * public so tests can read what was inserted.
 */
package com.callenia.xmr.font;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store (the host's part): rows in memory, each picture a file in the cache folder. */
public class MediaStoreHost extends ContentProvider {
    /**
     * Index i holds the row whose _ID is i + 1; nothing here removes rows, so that mapping holds.
     */
    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Taken before the add, so the first insert gets id 1 and the second gets 2.
        long id = rows.size() + 1;
        // A caller-given DATA path is kept; otherwise id 3, for example, gets a media-3 file in
        // the cache folder.
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media-" + id).getPath());
        }
        row.put(MediaStore.MediaColumns._ID, id);
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    public ContentValues row(Uri uri) {
        // An id outside 1..size makes the list lookup throw IndexOutOfBoundsException.
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Merges into the stored row object itself, so later queries and openFile see the new
        // values; one changed row is reported.
        row(uri).putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // MODE_CREATE is added so a write mode can open a row's file before it exists.
        return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
}

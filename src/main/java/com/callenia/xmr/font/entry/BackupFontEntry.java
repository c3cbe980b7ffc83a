/*
 * A font entry for a backup set of files sharing one folder prefix. load reads a timestamp from
 * meta.bak, formats it as the label, and derives the en, zh and etc paths by replacing meta.bak in
 * the meta path. The English font is required, while the other two become null when absent. The
 * meta file is a Java object stream holding one long, written by writeMeta and read by readMeta.
 * delete removes the set, including extra font files, and broadcasts a change.
 */
package com.callenia.xmr.font.entry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.callenia.xmr.font.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;

public class BackupFontEntry extends FontEntry {
    /**
     * Path ending in meta.bak; every other path in the set is derived from it.
     */
    public String metaPath;
    public String enPath;
    public String zhPath;
    public String etcPath;
    /**
     * Milliseconds since the epoch; stays 0 if the meta file cannot be read, and the label then
     * shows the epoch start in the device time zone.
     */
    public long timestamp;

    public BackupFontEntry(String metaPath) {
        this.metaPath = metaPath;
    }

    public BackupFontEntry() {
    }

    public Typeface loadTypeface() {
        Typeface typeface = null;
        try {
            // Prefers the Chinese font when load found it.
            String path = zhPath == null ? enPath : zhPath;
            typeface = Typeface.createFromFile(path);
        } catch (Exception e) {
        }
        return typeface;
    }

    /**
     * Example: /b/1/meta.bak gives /b/1/en.ttf, /b/1/zh.ttf and /b/1/etc.xml. Without en.ttf the
     * entry is rejected with false.
     */
    public boolean load() {
        readMeta(metaPath);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        label = format.format(timestamp);

        enPath = metaPath.replace("meta.bak", "en.ttf");
        File enFile = new File(enPath);
        if (!enFile.exists())
            return false;
        size = enFile.length();

        zhPath = metaPath.replace("meta.bak", "zh.ttf");
        File zhFile = new File(zhPath);
        if (!zhFile.exists())
            zhPath = null;
        // File.length is 0 for a missing file, so an absent zh.ttf adds nothing even though zhFile
        // is used after zhPath was cleared.
        size += zhFile.length();

        etcPath = metaPath.replace("meta.bak", "etc.xml");
        File etcFile = new File(etcPath);
        if (!etcFile.exists())
            etcPath = null;
        size += etcFile.length();

        return true;
    }

    public void readMeta(String path) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(path);
            ois = new ObjectInputStream(fis);
            readTimestamp(ois);
        } catch (Exception e) {
            // an unreadable meta file leaves the timestamp unchanged
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (Exception e1) {

            }
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Reads exactly one long; it must mirror writeTimestamp, or old meta files stop parsing.
     */
    public void readTimestamp(ObjectInputStream ois)
            throws IOException {
        timestamp = ois.readLong();
    }

    /**
     * Needs load to have set enPath first. The zhn.ttf file is removed only on one manufacturer's
     * devices, and only when a Chinese font was found.
     */
    public void delete(Context context) {
        new File(metaPath).delete();
        new File(enPath).delete();
        new File(enPath.replace("en.ttf", "rcr.ttf")).delete();
        if (zhPath != null)
            new File(zhPath).delete();

        if (AppUtils.isManufacturer("vivo") && zhPath != null)
            new File(zhPath.replace("zh.ttf", "zhn.ttf")).delete();

        if (etcPath != null)
            new File(etcPath).delete();

        Intent intent = new Intent("com.callenia.xmr.font.collector.BackupFontCollector.ACTION_ENTRY_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * Creates or overwrites the file at path; it pairs with readMeta.
     */
    public void writeMeta(String path) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(path);
            oos = new ObjectOutputStream(fos);
            writeTimestamp(oos);
        } catch (Exception e) {
            // a failed write is ignored
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (Exception e1) {

            }
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e2) {

            }
        }
    }

    /**
     * Writes the single long that readTimestamp reads back.
     */
    public void writeTimestamp(ObjectOutputStream oos)
            throws IOException {
        oos.writeLong(timestamp);
    }
}

/*
 * A font entry backed by an APK file. loadInfo records the file's time and size and extracts the
 * zh and en font files next to the APK, reusing any already extracted. It then takes the label
 * from the display name in the packaged XML, or falls back to the family name of the extracted
 * font. getPreferredPath picks the Chinese file if it exists, else the English one, and both
 * loadTypeface and readFontName go through it. delete removes the APK and both extracted fonts,
 * then broadcasts a change.
 */
package com.callenia.xmr.font.entry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.callenia.xmr.font.util.FontNameReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class ApkFontEntry extends FontEntry {
    public static final String TAG = "f";

    /**
     * Set by loadInfo from the APK's modification time; 0 before that.
     */
    public long lastModified;
    public final String apkPath;

    public ApkFontEntry(String apkPath) {
        this.apkPath = apkPath;
    }

    /**
     * Prefers zh.xml and falls back to en.xml. A missing entry or a parse failure lands in the
     * catch and gives null, and a root without the attribute gives an empty string, so either case
     * triggers the fallback in loadInfo.
     */
    private String readDisplayName(ZipFile zipFile) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            ZipEntry xmlEntry = zipFile.getEntry("assets/xml/zh.xml");
            if (xmlEntry == null)
                xmlEntry = zipFile.getEntry("assets/xml/en.xml");

            Document document = builder.parse(zipFile.getInputStream(xmlEntry));

            Element root = document.getDocumentElement();
            return root.getAttribute("displayname");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the preferred extracted font, so extraction must already have run; an IOException
     * yields unknown.
     */
    private String readFontName() {
        FontNameReader reader = new FontNameReader();
        try {
            reader.load(getPreferredPath());
            return reader.getFamilyName();
        } catch (IOException e) {
        }
        return "unknown";
    }

    /**
     * A missing entry writes nothing, so no file appears and getPreferredPath falls back to the
     * other font.
     */
    private void extractEntry(ZipFile zipFile, String entryName, File outFile)
            throws Exception {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null)
            return;
        try (InputStream is = zipFile.getInputStream(entry);
             FileOutputStream os = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        }
    }

    /**
     * Example: /fonts/Foo.apk becomes /fonts/Foo_en.ttf; getZhPath gives /fonts/Foo_zh.ttf the
     * same way.
     */
    public String getEnPath() {
        return apkPath.replace(".apk", "_en.ttf");
    }

    // Chinese font if extracted, otherwise the English one
    public String getPreferredPath() {
        String path = getZhPath();
        File file = new File(path);
        if (!file.exists())
            path = getEnPath();
        return path;
    }

    /**
     * File.delete results are ignored, so files already gone do not stop the broadcast.
     */
    public void delete(Context context) {
        new File(getZhPath()).delete();
        new File(getEnPath()).delete();
        new File(apkPath).delete();

        Intent intent = new Intent("com.callenia.xmr.font.collector.LocalFontCollector.ACTION_ENTRY_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * Returns null if the file cannot be loaded, so callers must accept a null typeface.
     */
    public Typeface loadTypeface() {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(getPreferredPath());
        } catch (Exception e) {
        }
        return typeface;
    }

    public String getZhPath() {
        return apkPath.replace(".apk", "_zh.ttf");
    }

    /**
     * Returns false only when the APK is missing. Extraction or label failures are logged and
     * still return true, leaving label possibly null.
     */
    public boolean loadInfo() {
        File file = new File(apkPath);
        if (!file.exists())
            return false;

        lastModified = file.lastModified();
        size = file.length();

        try (ZipFile zipFile = new ZipFile(file)) {
            File out1 = new File(getZhPath());
            if (!out1.exists())
                extractEntry(zipFile, "assets/fonts/zh.ttf", out1);

            File out2 = new File(getEnPath());
            if (!out2.exists())
                extractEntry(zipFile, "assets/fonts/en.ttf", out2);

            label = readDisplayName(zipFile);

            // Runs after extraction, because readFontName reads the extracted font file.
            if (TextUtils.isEmpty(label))
                label = readFontName();
        } catch (Exception e) {
            Log.e(TAG, "loadInfo failed", e);
        }

        return true;
    }
}

/*
 * Copies a font package's preferred font file into a folder on external storage and then launches
 * a theme app so the font can be picked there. The two-argument constructor uses the MIUI theme
 * folder; a subclass passes its own folder and overrides openThemeApp() to launch its own app.
 * start() copies only when the target file is missing, so running it again just reopens the app.
 */
package com.callenia.xmr.font.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Xiaomi: puts the font into the theme app's font folder (MIUI/theme/fonts), where the theme app
 * picks it up, and opens the theme app.
 */
public class PullInstaller extends InstallHandler {
    protected final Activity activity;
    private final ApkFontEntry fontEntry;
    /**
     * Full path of the copy, built as folder + label + ".ttf", so the folder must end with a
     * slash: "MIUI/theme/fonts/" and label "Foo" give MIUI/theme/fonts/Foo.ttf under external
     * storage.
     */
    protected final File target;

    public PullInstaller(Activity activity, ApkFontEntry fontEntry) {
        this(activity, fontEntry, "MIUI/theme/fonts/");
    }

    protected PullInstaller(Activity activity, ApkFontEntry fontEntry, String folder) {
        this.activity = activity;
        this.fontEntry = fontEntry;
        this.target = new File(Environment.getExternalStorageDirectory(), folder + fontEntry.label + ".ttf");
    }

    @Override
    public void start() {
        if (!target.exists()) {
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(fontEntry.getPreferredPath());
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
                    out.write(buffer, 0, count);
                }
            } catch (Exception e) {
                // The partly written file is removed, so a later exists() check cannot mistake a
                // broken copy for a finished one.
                target.delete();
                AppUtils.showToast(activity, R.string.font_export_failed);
                return;
            }
        }
        openThemeApp();
    }

    protected void openThemeApp() {
        // If the theme app is not installed the launch intent is null, and the user is told where
        // the file went instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.android.thememanager");
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            AppUtils.showToast(activity, activity.getString(R.string.font_exported, target.getPath()));
        }
    }
}

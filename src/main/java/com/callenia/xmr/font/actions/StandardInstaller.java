/*
 * Installs a font package as system fonts through a root shell: the package's Chinese file
 * replaces the fallback font and its Latin file the sans font, and a dialog then offers a reboot.
 * checkInstalled() has to run before start(), because start() relies on the installed flag it
 * sets. start() does the root work on its own thread and returns to the UI thread to report the
 * result.
 */
package com.callenia.xmr.font.actions;

import android.app.Activity;
import android.view.View;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.shell.RootShell;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.view.dialog.MessageDialog;

import java.io.File;

/**
 * Installs a font package into the system with root: the Chinese font becomes the system's fallback
 * font and the Latin one its sans font; a reboot then applies them.
 */
public class StandardInstaller extends InstallHandler {
    static final String FALLBACK_FONT = "/system/fonts/DroidSansFallback.ttf";
    static final String LATIN_FONT = "/system/fonts/DroidSans.ttf";

    private final Activity activity;
    private final ApkFontEntry fontEntry;
    private boolean installed;

    public StandardInstaller(Activity activity, ApkFontEntry fontEntry) {
        this.activity = activity;
        this.fontEntry = fontEntry;
    }

    @Override
    public void checkInstalled() {
        File zh = new File(fontEntry.getZhPath());
        File en = new File(fontEntry.getEnPath());
        // Installed means at least one package file exists and each existing file has the same
        // byte length as the system font it replaces. For example, a 5 MB Chinese file, a 5 MB
        // fallback font and no Latin file count as installed. Only the length is compared.
        installed = (zh.exists() || en.exists())
                && (!zh.exists() || zh.length() == new File(FALLBACK_FONT).length())
                && (!en.exists() || en.length() == new File(LATIN_FONT).length());
    }

    @Override
    public void start() {
        if (installed) {
            AppUtils.showToast(activity, activity.getString(R.string.font_installed, fontEntry.label));
            return;
        }
        // The root commands block, so they run off the UI thread; the toast and the dialog are
        // posted back with runOnUiThread, and the dialog is skipped when the activity is already
        // finishing.
        new Thread(() -> {
            // The steps short-circuit in order: no root, a failed remount or a failed first copy
            // stops the rest. Any of these stops shows the root-required toast.
            boolean done = RootShell.isRootAvailable() && RootShell.remount("/system/fonts/", "RW")
                    && copy(fontEntry.getZhPath(), FALLBACK_FONT) && copy(fontEntry.getEnPath(), LATIN_FONT);
            installed = done;
            activity.runOnUiThread(() -> {
                if (!done) {
                    AppUtils.showToast(activity, R.string.root_required);
                } else if (!activity.isFinishing()) {
                    showRebootDialog();
                }
            });
        }).start();
    }

    private static boolean copy(String src, String dst) {
        File file = new File(src);
        // A missing source file counts as success, so a package holding only one of the two fonts
        // still installs. chmod 644 makes the copied font readable by everyone.
        return !file.exists() || (RootShell.copyFile(src, dst, false, false, file.length() / 100)
                && RootShell.runCommand("chmod 644 '" + dst + "'", 2000));
    }

    private void showRebootDialog() {
        final MessageDialog dialog = new MessageDialog(activity, R.string.reboot_message);
        dialog.confirmButton.setText(R.string.reboot_now);
        dialog.cancelButton.setText(R.string.reboot_later);
        dialog.confirmButton.setOnClickListener((View v) -> {
            dialog.dismiss();
            RootShell.runCommand("reboot", 1000);
        });
        dialog.show();
    }
}

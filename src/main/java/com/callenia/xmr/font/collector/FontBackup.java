package com.callenia.xmr.font.collector;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.callenia.xmr.font.entry.BackupFontEntry;
import com.callenia.xmr.font.prefs.PrefUtils;
import com.callenia.xmr.font.shell.RootShell;
import com.callenia.xmr.font.util.AppUtils;

import java.io.File;

/**
 * Backs up the current system font files into a backup directory. It copies them through
 * RootShell, gives every copy the same millisecond timestamp prefix, and writes a meta file
 * carrying that timestamp. Which fonts are copied depends on a manufacturer check and on whether
 * /system/etc/fallback_fonts.xml exists. The English font is always included, and
 * RobotoCondensed-Regular is included when present. Finally it broadcasts a change action.
 */
public class FontBackup {

    public static void backupFonts(Context context) {
        // One timestamp is shared by the whole set, so with timestamp 123 the files are 123zh.ttf,
        // 123en.ttf, 123meta.bak and so on.
        long current = System.currentTimeMillis();
        String timestamp = String.valueOf(current);
        String fontDir = getBackupDir(context);
        File dirFile = new File(fontDir);
        // If the directory is missing and cannot be created, the method returns with nothing
        // copied and no broadcast.
        if (!(dirFile.exists()) && !dirFile.mkdirs()) {
            return;
        }
        String backupSrc = fontDir + timestamp + "zh.ttf";
        String etcBackup = fontDir + timestamp + "etc.xml";
        boolean isVivo = AppUtils.isManufacturer("vivo");
        String fallbackFont = "/system/fonts/DroidSansFallback.ttf";
        // This branch saves two fonts, as zh.ttf and zhn.ttf, and copies no fallback_fonts.xml.
        if (isVivo) { // backup 2 fonts
            try {
                // getCanonicalPath resolves symbolic links so the real file is copied; if it
                // throws, the literal path is kept.
                fallbackFont = new File("/system/fonts/DroidSansFallback.ttf").getCanonicalPath();
            } catch (Exception ignored) {
            }
            RootShell.copyFile(fallbackFont, backupSrc, false, false);
            String nanumFont = "/system/fonts/NanumGothic.ttf";
            try {
                nanumFont = new File("/system/fonts/NanumGothic.ttf").getCanonicalPath();
            } catch (Exception ignored) {
            }
            RootShell.copyFile(nanumFont, fontDir + timestamp + "zhn.ttf", false, false);
        } else if (RootShell.exists("/system/etc/fallback_fonts.xml")) {
            if (RootShell.exists("/system/fonts/whatsfont.ttf")) {
                RootShell.copyFile("/system/fonts/whatsfont.ttf", backupSrc, false, false);
            }
            RootShell.copyFile("/system/etc/fallback_fonts.xml", etcBackup, false, false);
        } else {
            try {
                fallbackFont = new File("/system/fonts/DroidSansFallback.ttf").getCanonicalPath();
            } catch (Exception ignored) {
            }
            RootShell.copyFile(fallbackFont, backupSrc, false, false);
        }
        String enFont = "/system/fonts/DroidSans.ttf";
        try {
            enFont = new File("/system/fonts/DroidSans.ttf").getCanonicalPath();
        } catch (Exception ignored) {
        }
        backupSrc = fontDir + timestamp + "en.ttf";
        // File.length returns 0 when the file cannot be read, so the extra argument is then 0.
        RootShell.copyFile(enFont, backupSrc, false, false, new File(enFont).length() / 100L);
        // This check uses File.exists directly rather than RootShell.exists, unlike the checks
        // above.
        if (new File("/system/fonts/RobotoCondensed-Regular.ttf").exists()) {
            backupSrc = fontDir + timestamp + "rcr.ttf";
            RootShell.copyFile("/system/fonts/RobotoCondensed-Regular.ttf", backupSrc, false, false);
        }
        // The meta file is written only after every copy call has returned.
        backupSrc = fontDir + timestamp + "meta.bak";
        BackupFontEntry backupFontEntry = new BackupFontEntry();
        backupFontEntry.timestamp = current;
        backupFontEntry.writeMeta(backupSrc);
        context.sendBroadcast(new Intent("com.callenia.xmr.font.collector.BackupFontCollector.ACTION_ENTRY_CHANGED"));
    }

    /**
     * The preference value is used as is, and file names are appended straight onto it, so it must
     * end with a separator, as the default does. The same preference key also sets the local font
     * directory in LocalFontCollector.
     */
    public static String getBackupDir(Context context) {
        String fontDir = PrefUtils.getString(context, "settings_font_local_path", "");
        if (TextUtils.isEmpty(fontDir))
            fontDir = Environment.getExternalStorageDirectory().getPath() + "/jumobile/fonts/backup/";
        return fontDir;
    }
}

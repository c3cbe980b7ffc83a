package com.callenia.xmr.font.actions;

import android.app.Activity;

import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.util.FontLauncher;

/** vivo: puts the font into the i Theme app's font folder and opens that app (com.bbk.theme). */
public class FontPackExporter extends PullInstaller {
    public FontPackExporter(Activity activity, ApkFontEntry fontEntry) {
        // The folder ends in a slash because the base class appends the font label and ".ttf"
        // straight onto it.
        super(activity, fontEntry, "i Theme/Font/");
    }

    @Override
    protected void openThemeApp() {
        FontLauncher.openBbkTheme(activity);
    }
}

package com.callenia.xmr.font.util;

import android.content.Context;

import com.callenia.xmr.font.collector.LocalFontCollector;

import java.io.File;

/** Readies what the screens rely on at start: the folder of the local font packages. */
public class AppSetup {
    public static void init(Context context) {
        // The result is ignored, so an existing folder on later starts is fine.
        new File(LocalFontCollector.getLocalFontDir(context)).mkdirs();
    }
}

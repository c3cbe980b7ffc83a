/*
 * Application subclass that sets up shared state at start-up. onCreate initialises the utility
 * library and turns LogUtils and DebugLog output off. It keeps the application context in a static
 * field and sets AppFlags.ENABLE_FALLBACK from the current font settings. It also gives the image
 * picker a loader that resolves each path to a Uri through MediaImageUtils and loads it with
 * Picasso. getAppConfig supplies the base application with the main activity class and a channel
 * name.
 */
package com.callenia.xmr.font;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import media.image.picker.core.ImagePicker;
import media.image.picker.core.loader.ImageLoader;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.callenia.xmr.font.ui.activity.MainActivity;
import com.callenia.xmr.font.util.DebugLog;
import com.callenia.xmr.font.util.FontLauncher;
import com.callenia.xmr.font.util.MediaImageUtils;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.app.QXApplication;
import com.draveto.module.smartapp.base.AppConfig;
import com.squareup.picasso.Picasso;

public class InitApp extends QXApplication {

    private static final String TAG = InitApp.class.getSimpleName();
    private static Context appContext;

    /**
     * Forwards the message only while AppFlags.DEBUG is true, which is its initial value. DEBUG is
     * a Boolean that is unboxed here, so setting it to null makes this call throw.
     */
    public static void log(SmartAd smartAd, String msg) {
        if (AppFlags.DEBUG) {
            smartAd.log(msg);
        }
    }

    /**
     * Returns null until onCreate has stored the context, so callers that run earlier get nothing.
     */
    public static Context getContext() {
        return appContext;
    }

    @Override
    public AppConfig getAppConfig() {
        AppConfig appConfig = new AppConfig(getApplicationContext());
        appConfig.mainActivityClass = MainActivity.class;
        appConfig.channel = "oppo";
        return appConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        LogUtils.getConfig().setLogSwitch(false);
        DebugLog.setEnabled(false);
        appContext = getApplicationContext();
        // Computed once here at start-up from the font settings present at that moment.
        AppFlags.ENABLE_FALLBACK = FontLauncher.hasFontSettings(appContext);
        ImagePicker.getInstance().setImageLoader(new ImageLoader() {
            @Override
            public void loadImage(Context context, String path, ImageView imageView) {
                DebugLog.debugWithTag("img", "path:" + path);
                // Resolves the path through the static application context rather than the context
                // passed to loadImage.
                Uri uri = MediaImageUtils.findImageUri(InitApp.getContext(), path);
                Picasso.get().load(uri).resizeDimen(2131099816, 2131099815)
                        .centerInside().into(imageView);
            }
        });
    }
}

/*
 * Waits for a font APK to be installed, then shows a toast naming the font and opens the font
 * settings screen. checkInstalled reads the package name from the archive and sets the installed
 * flag when that package is already present. start then either notifies at once, or registers a
 * package-added receiver and launches the installer. The receiver notifies when a broadcast names
 * the same package. checkInstalled must run before start, because only it fills in the package
 * name the receiver compares against. stop unregisters the receiver.
 */
package com.callenia.xmr.font.actions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.util.FontLauncher;

public class FontInstallWatcher extends InstallHandler {
    private Context context;
    private Activity activity;
    private ApkFontEntry fontEntry;
    /**
     * Null until checkInstalled parses the archive; while null, no broadcast matches, because
     * equals(null) is false.
     */
    private String packageName;
    /**
     * Set by checkInstalled when the package is already on the device, or by the receiver when the
     * install finishes; start reads it to choose between notifying and installing.
     */
    private boolean installed = false;
    /**
     * Created on the first start that finds the package absent, then kept, so repeated starts
     * register it only once.
     */
    private InstallReceiver receiver;

    public FontInstallWatcher(Activity activity, ApkFontEntry fontEntry) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.fontEntry = fontEntry;
    }

    private void notifyInstalled() {
        AppUtils.showToast(context,
                context.getString(2131689643, fontEntry.label));
        FontLauncher.openFontSettings(context);
    }

    @Override
    public void start() {
        super.start();
        if (installed) {
            notifyInstalled();
        } else {
            if (receiver == null) {
                receiver = new InstallReceiver();
                receiver.registerReceiver();
            }
            AppUtils.installApk(context, fontEntry.apkPath);
        }
    }

    @Override
    public void checkInstalled() {
        PackageManager pm = context.getPackageManager();
        // Parses the APK file without installing it; null when the file is missing or not a
        // readable package, which leaves installed false.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(fontEntry.apkPath, 0);
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
            try {
                // NameNotFoundException here means the package is not installed yet.
                packageInfo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            if (packageInfo != null) {
                installed = true;
            }
        }
    }

    @Override
    public void stop() {
        // Nothing is registered unless start took the install branch, so the receiver may be null
        // here.
        if (receiver != null)
            receiver.unregister();
        super.stop();
    }

    private class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Package broadcasts carry a package:<name> URI, so the scheme-specific part is
                // the bare package name.
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                if (packageName.equals(FontInstallWatcher.this.packageName)) {
                    installed = true;
                    notifyInstalled();
                }
            }
        }

        public void registerReceiver() {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package URI, and a filter without this scheme would
            // not match them.
            filter.addDataScheme("package");
            context.registerReceiver(this, filter);
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }
    }
}

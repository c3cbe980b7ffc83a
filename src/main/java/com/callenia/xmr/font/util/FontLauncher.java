/*
 * Chooses a numeric font-install mode for the device and opens whichever system font or theme
 * screen the device offers. The mode's default comes from the build flag and ROM checks, and the
 * result is read from PrefUtils under font_install_mode with that default. The open methods try
 * explicit activity components in order and swallow most failures. hasFontSettings probes the same
 * two components that openFontSettings tries first, so a true result means one of those screens
 * resolves.
 */
package com.callenia.xmr.font.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.callenia.xmr.font.AppFlags;
import com.callenia.xmr.font.prefs.PrefUtils;

import java.util.List;

public class FontLauncher {
    public static int getFontInstallMode(Context context) {
        int type;
        if (AppFlags.ENABLE_FALLBACK) {
            // Checks run in order and the first match decides. The fallback flag gives 2; a brand
            // or display string containing xiaomi in any letter case, or a MIUI ROM, gives 3;
            // Huawei gives 4; Vivo gives 5; anything else gives 1.
            type = 2;
        } else {
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("xiaomi")) {
                type = 3;
            } else {
                String display = Build.DISPLAY;
                if (!TextUtils.isEmpty(display) && display.toLowerCase().contains("xiaomi")) {
                    type = 3;
                } else if (AppUtils.isMiui()) {
                    type = 3;
                } else if (com.blankj.utilcode.util.RomUtils.isHuawei()) {
                    type = 4;
                } else {
                    type = com.blankj.utilcode.util.RomUtils.isVivo() ? 5 : 1;
                }
            }
        }
        return PrefUtils.getInt(context, "font_install_mode", type);
    }

    /**
     * 依次尝试打开系统的字体设置页面，都失败时打开显示设置
     */
    public static void openFontSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity");
            // NEW_TASK lets this start from a non-Activity context. A missing component makes
            // startActivity throw, which is caught so the next screen is tried.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        } catch (Exception e2) {
        }

        try {
            Intent intent = new Intent();
            intent.setClassName("com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        } catch (Exception e2) {
        }

        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This last fallback sits outside any try, so an exception here reaches the caller.
        context.startActivity(intent);
    }

    /**
     * 华为
     */
    public static void openThemeManager(Context context) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch entry, so
            // addFlags throws and control moves to the explicit component. A failure there is
            // swallowed silently.
            Intent tempIntent = context.getPackageManager().getLaunchIntentForPackage("com.huawei.android.thememanager");
            tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(tempIntent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName(
                        "com.huawei.android.thememanager",
                        "com.huawei.android.thememanager.HwThemeManagerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * 打开 com.bbk.theme 主题应用
     */
    public static void openBbkTheme(Context context) {
        try {
            Intent intent = new Intent();
            intent.setPackage("com.bbk.theme");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only the package and the launcher category are set. If nothing matches, the
            // exception is swallowed and nothing opens.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 检查是否有默认的字体设置功能
     */
    public static boolean hasFontSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity");
            // A non-empty result for either component returns true. Any exception from the package
            // manager is caught and counts as false.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                return true;
            }

            Intent intent2 = new Intent();
            intent2.setClassName("com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting");
            List<ResolveInfo> list2 = context.getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
            if (list2 != null && list2.size() > 0) {
                return true;
            }
        } catch (Exception e2) {
        }
        return false;
    }
}

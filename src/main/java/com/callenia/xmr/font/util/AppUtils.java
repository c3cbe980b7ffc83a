package com.callenia.xmr.font.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.RomUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Small helpers of the app: text, files, sizes and the device. */
public class AppUtils {

    public static void showToast(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The string strRes formatted with arg, the arg shown in the colour colorRes. */
    public static Spanned getColoredString(Context context, int strRes, int colorRes, String arg) {
        String text = context.getString(strRes, arg);
        SpannableString spanned = new SpannableString(text);
        // Only the first occurrence of arg is coloured; a null arg, or one not found in the text,
        // leaves the text plain.
        int start = arg == null ? -1 : text.indexOf(arg);
        if (start >= 0) {
            spanned.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                    start, start + arg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanned;
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Closes a dialog that may already be gone with its window. */
    public static void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
            // its window was already detached
        }
    }

    /** A new file for a saved picture, in the shared pictures folder. */
    public static File createImageFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An already existing folder is fine here.
        dir.mkdirs();
        return new File(dir, name + ".png");
    }

    public static String formatSize(long size) {
        // Locale.US keeps the decimal dot; 1536 gives "1.5 KB", and 1048576 gives "1.0 MB".
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", size / 1024f / 1024f);
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public static boolean isMiui() {
        return RomUtils.isXiaomi();
    }

    /** Whether the device is made by the named maker (case is ignored). */
    public static boolean isManufacturer(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // An app with no launcher activity counts as not installed.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** The roots of the storage volumes: the main external storage first, then the others. */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        // Main storage first; the loop skips any volume root already in the list.
        paths.add(Environment.getExternalStorageDirectory().getPath());
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // The part before /Android/data/ of each app files folder is its volume root:
            // /storage/1234-ABCD/Android/data/x/files gives /storage/1234-ABCD. Null entries for
            // unmounted volumes are skipped.
            int app = dir == null ? -1 : dir.getPath().indexOf("/Android/data/");
            if (app > 0 && !paths.contains(dir.getPath().substring(0, app))) {
                paths.add(dir.getPath().substring(0, app));
            }
        }
        return paths;
    }

    /** Opens the system installer for a package file of the app's own folders. */
    public static void installApk(Context context, String apkPath) {
        // The authority must match the app's FileProvider, and the file must lie under its
        // configured paths, or this throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK allows a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static boolean hasEnoughSpace(long bytes, String dir) {
        return new StatFs(dir).getAvailableBytes() >= bytes;
    }

    /** A file name for a cached copy of the address: its MD5 in hex. */
    public static String toCacheFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x pads to 32 hex digits, since the number drops leading zero bytes; signum 1
            // keeps it positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // The fallback name is a decimal hash and may start with a minus sign.
            return String.valueOf(url.hashCode());
        }
    }

    /** Nothing keeps a file open once its streams are closed, so there is nothing to let go of. */
    public static void releaseFile(String path) {
    }

    /** The size the server gives for the file at url, or -1 when it can't say. */
    public static long getTargetFileSize(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            // Only the connect timeout is set; a response without Content-Length gives -1.
            connection.setConnectTimeout(20000);
            long size = connection.getContentLengthLong();
            connection.disconnect();
            return size;
        } catch (Exception e) {
            return -1;
        }
    }

    public static Object readObject(String path) {
        // A missing file, a read error or a class mismatch all give null, the same as a stored
        // null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeObject(String path, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write removes the file, so no partial file is left to read later.
            new File(path).delete();
        }
    }

    /** Lines of a catalogue the app ships in its assets, or null when there is none. */
    public static List<String> readConfLines(Context context, String name) {
        // Any failure, including a missing asset, gives null, while an empty asset gives an empty
        // list.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8))) {
            List<String> lines = new ArrayList<>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            return lines;
        } catch (Exception e) {
            return null;
        }
    }
}

package com.callenia.xmr.font.shell;

import android.util.Log;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The root shell of the font installers and backups: each command runs in "su" (the system
 * property "rootshell.su" names another su).
 */
public class RootShell {
    /** Echo each command and its result to the log. */
    public static boolean debug = false;

    /** Runs the command as root; true when it ran and ended with 0 within the time. */
    public static boolean runCommand(String command, int timeoutMs) {
        try {
            // The su binary comes from the system property "rootshell.su", falling back to "su";
            // error output is merged into the normal output.
            Process process = new ProcessBuilder(System.getProperty("rootshell.su", "su"))
                    .redirectErrorStream(true).start();
            try (OutputStream in = process.getOutputStream()) {
                // The command is followed by "exit", and the input is closed, so the shell ends
                // after the command instead of waiting for more input until the timeout.
                in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            }
            // The wait is never under 1 s; a timeoutMs of 0 still waits 1000 ms.
            boolean done = process.waitFor(Math.max(timeoutMs, 1000), TimeUnit.MILLISECONDS);
            if (!done) {
                // A command still running after the wait is stopped and counts as failed.
                process.destroy();
            }
            if (debug) {
                Log.d("RootShell", command + " -> " + (done ? process.exitValue() : "timeout"));
            }
            return done && process.exitValue() == 0;
        } catch (Exception e) {
            if (debug) {
                Log.d("RootShell", command + " failed", e);
            }
            return false;
        }
    }

    public static boolean isRootAvailable() {
        // True only when su starts and "id" exits with 0 within 5 s.
        return runCommand("id", 5000);
    }

    /** Remounts the file system holding path, "RW" or "RO". */
    public static boolean remount(String path, String mode) {
        // Any path under /system remounts /system itself; other paths are passed on as they are.
        String fs = path.startsWith("/system") ? "/system" : path;
        return runCommand("mount -o remount," + mode.toLowerCase() + " " + fs, 5000);
    }

    /** Copies src over dst as root; the time allowed grows with the file (timeout in ms, at least 5 s). */
    public static boolean copyFile(String src, String dst, boolean remountAsRw, boolean preserve, long timeout) {
        if (remountAsRw) {
            // The copy is tried whether or not the remount worked.
            remount(dst, "RW");
        }
        // A timeout under 5000, including the 0 of the short overload, gives 5 s.
        return runCommand((preserve ? "cp -p '" : "cp '") + src + "' '" + dst + "'", (int) Math.max(timeout, 5000));
    }

    /** Copies src over dst as root within 5 s. */
    public static boolean copyFile(String src, String dst, boolean remountAsRw, boolean preserve) {
        return copyFile(src, dst, remountAsRw, preserve, 0);
    }

    /** Whether the path exists, as root sees it. */
    public static boolean exists(String path) {
        // A timeout or a failing su also reads as "does not exist".
        return runCommand("[ -e '" + path + "' ]", 5000);
    }

    /** Deletes the file as root; the time allowed grows with the file (timeout in ms, at least 5 s). */
    public static boolean deleteFile(String path, boolean remountAsRw, long timeout) {
        if (remountAsRw) {
            remount(path, "RW");
        }
        return runCommand("rm -f '" + path + "'", (int) Math.max(timeout, 5000));
    }
}

/*
 * Sends debug messages either to a non-null LogSink or to android.util.Log, and drops every
 * message while the static enabled flag is false. The untagged path builds its tag from the
 * calling thread and source location, while the tagged path passes the caller's tag through
 * unchanged. Both paths check enabled first and the sink second, before touching Log.
 */
package com.callenia.xmr.font.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;

public class DebugLog {

    public interface LogSink {
        void onLog(int level, String msg);
        void onLogWithTag(int level, String tag, String msg);
    }

    private static String tagPrefix = "";

    private static boolean enabled = true;

    private static LogSink sink;

    public static void debug(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        logWithTag(Log.DEBUG, tag, msg);
    }

    private static String formatTag(StackTraceElement element) {
        String threadName = Thread.currentThread().getName();
        if (threadName.length() > 50) 
            threadName = threadName.substring(0, 50);
        String f = new Formatter().format("%s,%s(%s:%d)", threadName, element.getMethodName(), element.getFileName(), element.getLineNumber()).toString();
        if (!TextUtils.isEmpty(tagPrefix)) {
            f = tagPrefix + ":" + f;
        }
        return f;
    }

    /**
     * 获取调用debug()的那一行的StackTraceElement
     */
    private static StackTraceElement callerElement() {
        // The fixed index counts the stack-trace frames themselves plus those of this method, log
        // and debug above the real caller. Adding or removing a wrapper in that chain makes the
        // tag name the wrong frame.
        return Thread.currentThread().getStackTrace()[5];
    }

    private static void log(int logLevel, String msg) {
        if (!enabled) {
            return;
        }

        if (sink != null) {
            sink.onLog(logLevel, msg);
            return;
        }

        String tag = formatTag(callerElement());
        String s = " \n" + msg;

        // Levels outside VERBOSE through ASSERT are dropped without output, and ASSERT is written
        // at error level.
        if (logLevel == Log.VERBOSE) {
            Log.v(tag, s);
        } else if (logLevel == Log.DEBUG) {
            Log.d(tag, s);
        } else if (logLevel == Log.INFO) {
            Log.i(tag, s);
        } else if (logLevel == Log.WARN) {
            Log.w(tag, s);
        } else if (logLevel == Log.ERROR) {
            Log.e(tag, s);
        } else if (logLevel == Log.ASSERT) {
            Log.e(tag, s);
        }
    }

    private static void logWithTag(int logLevel, String tag, String msg) {
        if (!enabled) {
            return;
        }

        if (sink != null) {
            sink.onLogWithTag(logLevel, tag, msg);
            return;
        }

        String s = "\n" + msg;

        if (logLevel == Log.VERBOSE) {
            Log.v(tag, s);
        } else if (logLevel == Log.DEBUG) {
            Log.d(tag, s);
        } else if (logLevel == Log.INFO) {
            Log.i(tag, s);
        } else if (logLevel == Log.WARN) {
            Log.w(tag, s);
        } else if (logLevel == Log.ERROR) {
            Log.e(tag, s);
        } else if (logLevel == Log.ASSERT) {
            Log.e(tag, s);
        }
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

}

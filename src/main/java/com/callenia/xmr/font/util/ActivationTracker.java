/*
 * Keeps one process-wide list of string keys behind a synchronized singleton. addEntry appends a
 * key. removeEntry drops the first matching key, logs the keys that remain and, once the list is
 * empty, replaces any earlier watcher thread with a new one running watcherTask.
 */
package com.callenia.xmr.font.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivationTracker {

    private static final String TAG = "i";

    private Context appContext;
    private static ActivationTracker instance;

    public static class Entry {
        public String key;

        public Entry(String preference) {
            key = preference;
        }
    }

    private Thread watcherThread;

    private Runnable watcherTask = new Runnable() {

        @Override
        public void run() {
            try {
                entries.size();
            } catch (Exception ignored) {
            }
        }
    };

    private List<Entry> entries = new ArrayList<Entry>();

    private ActivationTracker(Context context) {
        // Holding the application context instead of the passed one keeps the singleton from
        // retaining an Activity.
        appContext = context.getApplicationContext();
    }

    private synchronized void restartWatcher() {
        logEntries();

        if (entries.size() == 0) {
            if (watcherThread != null) {
                watcherThread.interrupt();
            }

            watcherThread = new Thread(watcherTask);
            watcherThread.start();
        }
    }

    private void logEntries() {
        for (Entry entry : entries) {
            Log.d(TAG, "activated entry: " + entry.key);
        }
    }

    public final static synchronized ActivationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivationTracker(context);
        }
        return instance;
    }

    public synchronized void addEntry(String preference) {
        entries.add(new Entry(preference));
    }

    public synchronized void removeEntry(String preference) {
        for (Entry entry : entries) {
            if (entry.key.equals(preference)) {
                // Breaking right after the removal matters, because continuing the for-each over a
                // modified ArrayList would throw ConcurrentModificationException. Duplicate keys
                // lose only one copy per call.
                entries.remove(entry);
                break;
            }
        }
        restartWatcher();
    }
}

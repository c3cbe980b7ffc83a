package com.callenia.xmr.font.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.callenia.xmr.font.download.ApkScanTask;
import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.prefs.PrefUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps the font entries found by a background ApkScanTask and serves filtered copies of them. The
 * first getFonts call starts a scan and returns an empty list. Later calls return the entries
 * whose label contains the keyword. Scan callbacks add entries and post Handler messages with arg1
 * 1 at start, 2 when the list changes and 4 when the scan finishes; on finish the list is sorted
 * by a stored preference. A broadcast receiver, registered at the first load, resets the state on
 * a change action so the next getFonts rescans.
 */
public class LocalFontCollector implements ApkScanTask.ApkScanCallback {
    /**
     * States: 1 not loaded, 2 loading, 4, 8 and 7 set from scan results 0, 1 or 9 (storage not
     * mounted) and 2.
     */
    private int loadState = 1;
    private ArrayList<ApkFontEntry> fonts = new ArrayList<ApkFontEntry>();
    /**
     * Entries with a null label go after labelled ones; Collator orders labels by the default
     * locale's rules.
     */
    private final Comparator<ApkFontEntry> byNameComparator = new Comparator<ApkFontEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ApkFontEntry lhs, ApkFontEntry rhs) {
            String name = lhs.label;
            if (name != null) {
                String rightName = rhs.label;
                if (rightName != null) {
                    return collator.compare(name, rightName);
                }
            }
            return name != null ? -1 : 1;
        }
    };
    /**
     * Newest lastModified first; equal times fall back to label order with null labels last.
     */
    private final Comparator<ApkFontEntry> byDateComparator = new Comparator<ApkFontEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ApkFontEntry lhs, ApkFontEntry rhs) {
            if (lhs.lastModified < rhs.lastModified) {
                return 1;
            } else if (lhs.lastModified > rhs.lastModified) {
                return -1;
            } else {
                String name = lhs.label;
                if (name != null) {
                    String rightName = rhs.label;
                    if (rightName != null) {
                        return collator.compare(name, rightName);
                    }
                }
                return name != null ? -1 : 1;
            }
        }
    };
    /**
     * Orders by size, largest first.
     */
    private final Comparator<ApkFontEntry> bySizeComparator = new Comparator<ApkFontEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ApkFontEntry lhs, ApkFontEntry rhs) {
            if (lhs.size < rhs.size) {
                return 1;
            } else if (lhs.size > rhs.size) {
                return -1;
            } else {
                String name = lhs.label;
                if (name != null) {
                    String rightName = rhs.label;
                    if (rightName != null) {
                        return collator.compare(name, rightName);
                    }
                }
                return name != null ? -1 : 1;
            }
        }
    };
    /**
     * Stored lower-cased; null or empty means no filtering.
     */
    private String keyword;
    /**
     * Polled by the scan thread through isCancelled; startLoading clears it again.
     */
    private boolean cancelled = false;
    private ApkScanTask loaderThread = null;
    private ArrayList<LocalListenerEntry> listeners = new ArrayList<LocalListenerEntry>();
    private final Context context;
    /**
     * Created and registered at the first load, and unregistered by cancel or finalize.
     */
    private ChangeReceiver changeReceiver;

    public LocalFontCollector(Context context) {
        this.context = context;
    }

    /**
     * Shares its preference key with FontBackup.getBackupDir, so setting it moves both directories
     * to the same place.
     */
    public static String getLocalFontDir(Context context) {
        String localDir = PrefUtils.getString(context, "settings_font_local_path", "");
        if (TextUtils.isEmpty(localDir))
            localDir = context.getExternalFilesDir("").getPath() + "/jumobile/fonts/local/";
        return localDir;
    }

    /**
     * The old scan is stopped before the list is cleared, so it cannot add into the new list.
     * State 2 makes later getFonts calls filter the growing list instead of starting another scan.
     */
    private void startLoading() {
        stopLoading();
        if (changeReceiver == null) {
            changeReceiver = new ChangeReceiver();
            changeReceiver.registerReceiver();
        }
        loadState = 2;
        fonts.clear();
        cancelled = false;
        loaderThread = new ApkScanTask(context, this);
        loaderThread.start();
    }

    private void notifyListeners(int arg1, int arg2, Object obj) {
        synchronized (listeners) {
            for (LocalListenerEntry entry : listeners) {
                entry.handler.sendMessage(entry.handler.obtainMessage(entry.what, arg1, arg2, obj));
            }
        }
    }

    /**
     * Sorts in place under the list lock, then sends arg1 2 so listeners query again.
     */
    private void sortAndNotify(Comparator<ApkFontEntry> comparator) {
        synchronized (fonts) {
            Collections.sort(fonts, comparator);
        }
        notifyListeners(2, 0, 0);
    }

    private void stopLoading() {
        // Read once: the scan thread clears the field as it ends.
        ApkScanTask thread = loaderThread;
        if (thread != null && thread.isAlive()) {
            cancelled = true;
            try {
                // Blocks the caller until the scan thread ends; an interrupt only stops the wait.
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
        loaderThread = null;
    }

    @Override
    public void onStart() {
        notifyListeners(1, 0, 0);
    }

    @Override
    public void onFinished(int result) {
        switch (result) {
            case 0:
                loadState = 4;
                break;

            case 1:
            case 9:
                loadState = 8;
                break;

            case 2:
                loadState = 7;
                break;
        }

        Comparator<ApkFontEntry> comparator = null;
        // Sort values 3 and anything unknown both use the size order; 4 is the default.
        int sort = PrefUtils.getInt(context, "local_font_sort_by", 4);
        switch (sort) {
            case 1:
                comparator = byNameComparator;
                break;
            case 2:
                comparator = byDateComparator;
                break;
            case 3:
                comparator = bySizeComparator;
                break;
            default:
                comparator = bySizeComparator;
        }

        synchronized (fonts) {
            Collections.sort(fonts, comparator);
        }

        notifyListeners(4, 0, 0);
        loaderThread = null;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onApkFound(ApkFontEntry apkFontEntry) {
        synchronized (fonts) {
            fonts.add(apkFontEntry);
        }
        notifyListeners(2, 0, 0);
    }

    @Override
    protected void finalize() throws Throwable {
        if (changeReceiver != null)
            changeReceiver.unregister();
        super.finalize();
    }

    public void addListener(Handler handler, int what) {
        LocalListenerEntry entry = new LocalListenerEntry();
        entry.handler = handler;
        entry.what = what;
        synchronized (listeners) {
            listeners.add(entry);
        }
    }

    /**
     * The copy is new on every call, so callers may change it without touching the stored list.
     * Example: with labels "Alpha Sans" and "beta" and keyword "al", only "Alpha Sans" is
     * returned.
     */
    public ArrayList<ApkFontEntry> getFonts() {
        ArrayList<ApkFontEntry> displayFonts = new ArrayList<ApkFontEntry>();
        if (1 == loadState)
            startLoading();
        else
            synchronized (fonts) {
                for (int i = 0; i < fonts.size(); i++) {
                    // Keyword is already lower case from setKeyword; a null label would
                    // throw here.
                    if (TextUtils.isEmpty(keyword) || fonts.get(i).label.toLowerCase().contains(keyword))
                        displayFonts.add(fonts.get(i));
                }
            }
        return displayFonts;
    }

    /**
     * Sets the flag and unregisters the receiver but does not wait for the thread or change
     * loadState. The next startLoading registers a fresh receiver because the field is nulled.
     */
    public void cancel() {
        cancelled = true;
        if (changeReceiver != null) {
            changeReceiver.unregister();
            changeReceiver = null;
        }
    }

    public void removeListener(Handler handler) {
        synchronized (listeners) {
            for (LocalListenerEntry entry : listeners) {
                if (entry.handler == handler) {
                    listeners.remove(entry);
                    return;
                }
            }
        }
    }

    /**
     * Waits for any running scan, then sets state 1 so the next getFonts starts a new scan. The
     * old list stays until that scan begins.
     */
    public void reset() {
        stopLoading();
        loadState = 1;
    }

    /**
     * Null or empty is stored unchanged and turns filtering off.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (!TextUtils.isEmpty(keyword))
            this.keyword = keyword.toLowerCase();
        notifyListeners(2, 0, 0);
    }

    public void sortByName() {
        sortAndNotify(byNameComparator);
    }

    public void sortByDate() {
        sortAndNotify(byDateComparator);
    }

    public void sortBySize() {
        sortAndNotify(bySizeComparator);
    }

    public class LocalListenerEntry {
        Handler handler;
        int what;
    }

    private class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FontBackup broadcasts a different action string, so this receiver does not react to
            // backups. reset may block here while a running scan is joined. The arg1 2 message
            // leads listeners to call getFonts, which starts the rescan.
            if ("com.callenia.xmr.font.collector.LocalFontCollector.ACTION_ENTRY_CHANGED".equals(intent.getAction())) {
                reset();
                notifyListeners(2, 0, 0);
            }
        }

        public void registerReceiver() {
            context.registerReceiver(this,
                    new IntentFilter("com.callenia.xmr.font.collector.LocalFontCollector.ACTION_ENTRY_CHANGED"));
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }
    }
}

package com.callenia.xmr.font.collector;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.callenia.xmr.font.download.FontListLoadTask;
import com.callenia.xmr.font.entry.FontItem;
import com.callenia.xmr.font.net.loader.BlackListLoader;
import com.callenia.xmr.font.prefs.PrefUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Loads the online font list with a FontListLoadTask and serves sorted, filtered copies of it. The
 * load may first deliver a cached list through onCached, which sets state 3 and sends message 3.
 * Its final onResult sends message 4 with the new state in arg2. getFonts starts a load while the
 * state is 1 and otherwise returns fonts that match the keyword and are not blacklisted. The
 * blacklist starts with three names and grows from a remote semicolon-separated list fetched once
 * at construction. resetIfIdle returns to state 1 only when no load is running.
 */
public class OnlineFontCollector implements FontListLoadTask.FontListCallback {
    private final Context context;
    /**
     * 1 not loaded, 2 loading, 3 cached list shown, 4 loaded; 7, 8 and 10 are set from failure
     * codes in onResult.
     */
    private int loadState = 1;
    private ArrayList<FontItem> fonts = new ArrayList<FontItem>();
    /**
     * Items with a null display name go after named ones.
     */
    private final Comparator<FontItem> byNameComparator = new Comparator<FontItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(FontItem fontItem, FontItem fontItem2) {
            String name = fontItem.displayName;
            if (name != null) {
                String fontItemName = fontItem2.displayName;
                if (fontItemName != null) {
                    return collator.compare(name, fontItemName);
                }
            }
            return name != null ? -1 : 1;
        }
    };
    /**
     * Newest date first; equal dates fall back to display name order with null names last.
     */
    private final Comparator<FontItem> byDateComparator = new Comparator<FontItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(FontItem lhs, FontItem rhs) {
            if (lhs.date < rhs.date) {
                return 1;
            } else if (lhs.date > rhs.date) {
                return -1;
            } else {
                String name = lhs.displayName;
                if (name != null) {
                    String rightName = rhs.displayName;
                    if (rightName != null) {
                        return collator.compare(name, rightName);
                    }
                }
                return name != null ? -1 : 1;
            }
        }
    };
    /**
     * Most popular first; equal popularity falls back to display name order.
     */
    private final Comparator<FontItem> byPopularityComparator = new Comparator<FontItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(FontItem lhs, FontItem rhs) {
            if (lhs.popularity < rhs.popularity) {
                return 1;
            } else if (lhs.popularity > rhs.popularity) {
                return -1;
            } else {
                String name = lhs.displayName;
                if (name != null) {
                    String rightName = rhs.displayName;
                    if (rightName != null) {
                        return collator.compare(name, rightName);
                    }
                }
                return name != null ? -1 : 1;
            }
        }
    };
    private String keyword;
    /**
     * Passed to the next load only; it defaults to the first page.
     */
    private int loadPage = 1;
    private boolean cancelled = false;
    private FontListLoadTask loaderThread = null;
    private ArrayList<OnlineListenerEntry> listeners = new ArrayList<OnlineListenerEntry>();
    /**
     * Matched against the exact display name, case-sensitive, unlike the keyword test.
     */
    private HashSet<String> blackList = new HashSet<String>();

    public OnlineFontCollector(Context context) {
        this.context = context;
        // Three names are hidden even before the remote list arrives.
        blackList.add("叶根友童体");
        blackList.add("毛笔简体行书");
        blackList.add("仿德华体");
        // For example, a result of "A;B" adds A and B. Listeners then get arg1 2 so newly hidden
        // fonts drop out on the next getFonts. An empty result leaves only the seeded names.
        BlackListLoader blackListLoader = new BlackListLoader(context, "http://cdn.example/font/black_list.txt", new BlackListLoader.Callback() {
            @Override
            public void onLoaded(String result) {
                if (TextUtils.isEmpty(result))
                    return;
                String fontNameList[] = result.split(";");
                for (String s : fontNameList)
                    if (!blackList.contains(s))
                        blackList.add(s);
                notifyListeners(2, 0, 0);
            }
        });
        blackListLoader.start();
    }

    /**
     * Clearing the list here removes any earlier or cached items before the new load starts.
     */
    private void startLoading() {
        stopLoading();
        loadState = 2;
        fonts.clear();
        cancelled = false;
        loaderThread = new FontListLoadTask(context, this, loadPage, "name", 0);
        loaderThread.start();
    }

    private void notifyListeners(int arg1, int arg2, Object obj) {
        synchronized (listeners) {
            for (OnlineListenerEntry entry : listeners) {
                entry.handler.sendMessage(entry.handler.obtainMessage(entry.what, arg1, arg2, obj));
            }
        }
    }

    private void sortAndNotify(Comparator<FontItem> comparator) {
        synchronized (fonts) {
            Collections.sort(fonts, comparator);
        }
        notifyListeners(2, 0, 0);
    }

    private void stopLoading() {
        // Read once: the load thread clears the field as it ends.
        FontListLoadTask thread = loaderThread;
        if (thread != null && thread.isAlive()) {
            cancelled = true;
            try {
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
    public void onResult(int code, ArrayList<FontItem> result) {
        // A cancelled load's result is dropped, so it neither replaces the list nor tells anyone.
        if (cancelled) {
            loaderThread = null;
            return;
        }
        // Failure codes 1 to 4 keep whatever list was there, such as the cached one.
        switch (code) {
            case 1:
                loadState = 8;
                break;

            case 2:
                loadState = 7;
                break;

            case 3:
            case 4:
                loadState = 10;
                break;

            case 0:
                loadState = 4;
                Comparator<FontItem> cmp = null;
                // Sort preference 3 and any unknown value both use popularity order; 3 is the
                // default.
                int sort = PrefUtils.getInt(context, "online_font_sort_by", 3);
                switch (sort) {
                    case 1:
                        cmp = byNameComparator;
                        break;

                    case 2:
                        cmp = byDateComparator;
                        break;

                    case 3:
                        cmp = byPopularityComparator;
                        break;

                    default:
                        cmp = byPopularityComparator;
                        break;
                }

                // A successful result replaces the list completely rather than adding to it.
                synchronized (fonts) {
                    fonts.clear();
                    fonts.addAll(result);
                    Collections.sort(fonts, cmp);
                }
                break;
        }
        // The new state goes in arg2 so handlers can tell success from each failure.
        notifyListeners(4, loadState, 0);
        loaderThread = null;
    }

    @Override
    public void onCached(ArrayList<FontItem> fontItems) {
        if (cancelled) {
            return;
        }
        Comparator<FontItem> cmp = null;
        int sort = PrefUtils.getInt(context, "online_font_sort_by", 3);
        switch (sort) {
            case 1:
                cmp = byNameComparator;
                break;

            case 2:
                cmp = byDateComparator;
                break;

            case 3:
                cmp = byPopularityComparator;
                break;

            default:
                cmp = byPopularityComparator;
                break;
        }

        synchronized (fonts) {
            fonts.clear();
            fonts.addAll(fontItems);
            Collections.sort(fonts, cmp);
        }

        loadState = 3;
        // arg1 and arg2 are both 3, so handlers can tell a cached list apart from a final result.
        notifyListeners(3, 3, 0);
    }

    public void addListener(Handler handler, int what) {
        OnlineListenerEntry entry = new OnlineListenerEntry();
        entry.handler = handler;
        entry.what = what;
        synchronized (listeners) {
            listeners.add(entry);
        }
    }

    /**
     * Example: with keyword "song", an item named "Song Ti" is kept unless its exact name is in
     * the blacklist. A null display name throws when a keyword is set.
     */
    public ArrayList<FontItem> getFonts() {
        ArrayList<FontItem> displayFonts = new ArrayList<FontItem>();
        if (1 == loadState)
            startLoading();
        else
            synchronized (fonts) {
                for (int i = 0; i < fonts.size(); i++) {
                    if ((TextUtils.isEmpty(keyword) || fonts.get(i).displayName.toLowerCase().contains(keyword))
                            && !blackList.contains(fonts.get(i).displayName))
                        displayFonts.add(fonts.get(i));
                }
            }
        return displayFonts;
    }

    public void cancel() {
        // Only sets the flag that drops the running load's results; it does not join the thread.
        cancelled = true;
    }

    /**
     * loaderThread is cleared only by onResult and stopLoading, so this does nothing while a load
     * runs. The arg1 2 message leads listeners to call getFonts, which starts a fresh load.
     */
    public void resetIfIdle() {
        if (loaderThread == null) {
            loadState = 1;
            notifyListeners(2, 0, 0);
        }
    }

    public void removeListener(Handler handler) {
        synchronized (listeners) {
            for (OnlineListenerEntry entry : listeners) {
                if (entry.handler == handler) {
                    listeners.remove(entry);
                    return;
                }
            }
        }
    }

    /**
     * Takes effect only when the next load is started.
     */
    public void setLoadPage(int page) {
        loadPage = page;
    }

    /**
     * Null or empty is stored unchanged and turns keyword filtering off; the blacklist still
     * applies.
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

    public void sortByPopularity() {
        sortAndNotify(byPopularityComparator);
    }

    public void sortByDate() {
        sortAndNotify(byDateComparator);
    }

    public class OnlineListenerEntry {
        Handler handler;
        int what;
    }
}

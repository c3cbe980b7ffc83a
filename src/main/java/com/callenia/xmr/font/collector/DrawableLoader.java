package com.callenia.xmr.font.collector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.callenia.xmr.font.download.ImageLoadTask;
import com.callenia.xmr.font.util.DrawableCache;

import java.util.ArrayList;

/**
 * Loads drawables by name in the background and caches them. getDrawable returns a cached
 * drawable, or the placeholder (null here) on a miss. On a miss it queues the name with a size and
 * starts a new ImageLoadTask worker if fewer than three exist. Workers take names from nextUrl,
 * which discards queued entries whose size falls outside the range set by setRange. Finished
 * images go into the cache through onImageLoaded, and every registered Handler gets a message with
 * arg1 1. Each shared list is guarded by synchronizing on the list itself.
 */
public class DrawableLoader implements ImageLoadTask.ImageCallback {

    /**
     * Guarded by synchronizing on the list; each entry is one Handler plus the message what it
     * expects.
     */
    ArrayList<DrawableListenerEntry> listeners = new ArrayList<DrawableListenerEntry>();
    /**
     * With start 0 and length Integer.MAX_VALUE, every size from 0 up to Integer.MAX_VALUE minus 1
     * is accepted.
     */
    private int rangeStart = 0;
    private int rangeLength = Integer.MAX_VALUE;
    private final ArrayList<PendingLoad> pendingLoads = new ArrayList<PendingLoad>();
    private final ArrayList<LoadTask> loadTasks = new ArrayList<LoadTask>();
    private DrawableCache cache = null;
    /**
     * Stays null, so getDrawable returns null both for a null name and for any name not yet
     * cached.
     */
    private Drawable placeholder = null;
    private Context context;

    public DrawableLoader(Context context) {
        this.context = context;
        cache = new DrawableCache();
        placeholder = null;
    }

    /**
     * A name already assigned to a running task or already queued is not queued again, so each
     * name is in flight at most once. The two locks are taken one after the other, never together.
     */
    private void enqueuePending(String name, int size) {
        synchronized (loadTasks) {
            for (LoadTask task : loadTasks)
                if (task.name.equals(name))
                    return;
        }
        synchronized (pendingLoads) {
            for (PendingLoad load : pendingLoads)
                if (load.name.equals(name))
                    return;
            pendingLoads.add(new PendingLoad(name, size));
        }
    }

    private void notifyListeners(int arg1, int arg2, Object obj) {
        synchronized (listeners) {
            for (DrawableListenerEntry entry : listeners)
                entry.handler.sendMessage(entry.handler.obtainMessage(entry.what, arg1, arg2, obj));
        }
    }

    public void addListener(Handler handler, int what) {
        DrawableListenerEntry entry = new DrawableListenerEntry();
        entry.handler = handler;
        entry.what = what;
        synchronized (listeners) {
            listeners.add(entry);
        }
    }

    @Override
    public void onFinished(ImageLoadTask task, int code) {
        synchronized (loadTasks) {
            for (LoadTask loadTask : loadTasks) {
                if (loadTask.loader == task) {
                    loadTasks.remove(loadTask);
                    break;
                }
            }
        }
    }

    @Override
    public void onImageLoaded(String url, Drawable drawable) {
        synchronized (cache) {
            cache.put(url, drawable);
        }
        // The message carries no name, so listeners learn only that something arrived and must
        // query again.
        notifyListeners(1, 0, 0);
    }

    @Override
    public synchronized String nextUrl(ImageLoadTask task) {
        PendingLoad pendingLoad;
        synchronized (pendingLoads) {
            pendingLoad = null;
            // once the queue runs empty the last removed entry is used even if it is out of range
            while (pendingLoads.size() > 0) {
                pendingLoad = pendingLoads.remove(0);
                if (pendingLoad.size >= rangeStart && pendingLoad.size < rangeStart + rangeLength) {
                    break;
                }
            }
        }
        // A null return tells the worker there is no more work.
        if (pendingLoad == null)
            return null;
        synchronized (loadTasks) {
            for (LoadTask loadTask : loadTasks) {
                if (loadTask.loader == task) {
                    // Recording the name here lets enqueuePending see it as already in progress.
                    loadTask.name = pendingLoad.name;
                    break;
                }
            }
        }
        return pendingLoad.name;
    }

    public Drawable getDrawable(String name, int size) {
        if (name == null)
            return placeholder;
        Drawable drawable;
        synchronized (cache) {
            drawable = cache.get(name);
        }
        if (drawable == null) {
            drawable = placeholder;
            enqueuePending(name, size);
            synchronized (loadTasks) {
                // Caps the loader at three worker threads; a worker's name is filled in only when
                // nextUrl hands it work.
                if (loadTasks.size() < 3) {
                    LoadTask newTask = new LoadTask();
                    newTask.loader = new ImageLoadTask(context, this);
                    newTask.name = "";
                    loadTasks.add(newTask);
                    newTask.loader.start();
                }
            }
        }
        return drawable;
    }

    /**
     * Removes only the first entry for this handler. Returning at once avoids iterating the list
     * after it is modified.
     */
    public void removeListener(Handler handler) {
        synchronized (listeners) {
            for (DrawableListenerEntry entry : listeners) {
                if (entry.handler == handler) {
                    listeners.remove(entry);
                    return;
                }
            }
        }
    }

    /**
     * Not synchronized, and it affects only entries taken from the queue later. start + length is
     * computed as an int, so a positive start combined with a length near Integer.MAX_VALUE wraps
     * negative and no size then falls in range.
     */
    public void setRange(int start, int length) {
        rangeStart = start;
        rangeLength = length;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    public class DrawableListenerEntry {
        Handler handler;
        int what;
    }

    class LoadTask {
        ImageLoadTask loader;
        String name;
    }

    class PendingLoad {
        String name;
        int size;

        public PendingLoad(String name, int size) {
            this.name = name;
            this.size = size;
        }
    }
}

package com.callenia.xmr.font.util;

import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Key-to-Drawable cache whose values the GC may reclaim under memory pressure; cleared references
 * are pruned lazily on get.
 */
public class DrawableCache {

    /**
     * Keeps its key so the entry can be removed from the map once the queue reports it cleared.
     */
    private class Entry extends SoftReference<Drawable> {
        public String key = null;

        public Entry(String key, Drawable drawable, ReferenceQueue<Drawable> staleQueue) {
            super(drawable, staleQueue);
            this.key = key;
        }
    }

    private HashMap<String, Entry> entries = new HashMap<String, DrawableCache.Entry>();
    private ReferenceQueue<Drawable> staleQueue = new ReferenceQueue<Drawable>();

    /**
     * Replaces any existing entry for the key and returns the same drawable for call chaining.
     */
    public Drawable put(String key, Drawable drawable) {
        Entry e = new Entry(key, drawable, staleQueue);
        entries.put(key, e);
        return drawable;
    }

    /**
     * A cleared reference is removed only while it is still its key's entry, so a drawable put
     * again under that key stays.
     */
    public void expungeStale() {
        Entry entry = null;
        while ((entry = (Entry) staleQueue.poll()) != null) {
            entries.remove(entry.key, entry);
        }
    }

    public Drawable get(final String key) {
        // remove stale entries
        expungeStale();

        // Still returns null for a present key whose drawable was cleared but not yet enqueued.
        return entries.containsKey(key) ? entries.get(key).get() : null;
    }
}

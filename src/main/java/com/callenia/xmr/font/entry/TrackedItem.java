/*
 * Holds a payload with a sequential id and a reference count that starts at one.
 */
package com.callenia.xmr.font.entry;

public class TrackedItem {
    private static long nextId = 1;
    public final long id = nextId++;
    public Object payload;
    public int refCount = 1;
}

/*
 * Base font record holding a label, a byte size and an id from a static counter.
 */
package com.callenia.xmr.font.entry;

public class FontEntry {
    private static long nextId = 1;
    public final long id = nextId++;

    public String label;
    public long size;
}

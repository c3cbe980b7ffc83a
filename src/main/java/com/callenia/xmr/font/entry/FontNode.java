/*
 * A tree node with cid and pid values, a name, a count and child nodes; toString prints the four
 * scalar fields.
 */
package com.callenia.xmr.font.entry;

import java.util.ArrayList;

public class FontNode {
    public int cid;
    public int pid;
    public String name;
    public int count;
    public ArrayList<FontNode> children = new ArrayList<FontNode>();

    @Override
    public String toString() {
        return "(cid:" + cid + " pid:" + pid + " name:" + name + " count:" + count + ")";
    }
}

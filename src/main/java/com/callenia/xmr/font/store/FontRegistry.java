/*
 * Holds shared static state and has no methods: a FontConfig, loading and ready flags, a set of
 * names and a FontRecord list, all null or false until assigned.
 */
package com.callenia.xmr.font.store;

import com.callenia.xmr.font.store.model.FontConfig;
import com.callenia.xmr.font.store.model.FontRecord;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

public class FontRegistry {
    // 取每行第二列的数字
    protected static Pattern sizePattern = Pattern.compile("^\\S+\\s+([0-9]+).*$");
    
    protected static FontConfig fontConfig = null;
    
    protected static boolean loading = false;
    protected static boolean ready = false;
    
    protected static Set<String> fontNames = null;
    protected static ArrayList<FontRecord> fontItems = null;
}

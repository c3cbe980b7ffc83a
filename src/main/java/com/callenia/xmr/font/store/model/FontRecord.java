package com.callenia.xmr.font.store.model;

/** A font record of FontRegistry; nothing reads a member of it. */
public class FontRecord {
}

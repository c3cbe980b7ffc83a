package com.callenia.xmr.font.store.model;

/** A font configuration of FontRegistry; nothing reads a member of it. */
public class FontConfig {
}

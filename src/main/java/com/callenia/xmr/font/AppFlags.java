/*
 * Two mutable global switches, one for debug logging and one for fallback fonts.
 */
package com.callenia.xmr.font;

public class AppFlags {

    public static Boolean DEBUG = true;

    public static Boolean ENABLE_FALLBACK = false;
}

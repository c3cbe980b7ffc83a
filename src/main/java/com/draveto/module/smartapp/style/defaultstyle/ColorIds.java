/*
 * Holds the accent color attribute id as an int, assigned once in a static block.
 */
package com.draveto.module.smartapp.style.defaultstyle;

public final class ColorIds {
    public static final int accentColorAttr;

    static {
        accentColorAttr = 2130903251;
    }
}

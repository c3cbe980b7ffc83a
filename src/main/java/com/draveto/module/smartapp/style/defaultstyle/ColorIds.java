package com.draveto.module.smartapp.style.defaultstyle;

public final class ColorIds {
    public static final int styleAttrId;

    static {
        styleAttrId = 2130903251;
    }
}

package com.draveto.module.smartapp.style.defaultstyle;

public final class DrawableIds {

    public static final int primaryId;

    public static final int secondaryId;

    public static final int tertiaryId;

    static {
        primaryId = 2131165494;
        secondaryId = 2131165495;
        tertiaryId = 2131165496;
    }
}

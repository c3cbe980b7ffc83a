/*
 * Holds three drawable ids, for an avatar placeholder and two plan item backgrounds, each assigned
 * once in the static block.
 */
package com.draveto.module.smartapp.style.defaultstyle;

public final class DrawableIds {

    public static final int avatarPlaceholder;

    public static final int planItemBackground;

    public static final int planItemSelectedBackground;

    static {
        avatarPlaceholder = 2131165494;
        planItemBackground = 2131165495;
        planItemSelectedBackground = 2131165496;
    }
}

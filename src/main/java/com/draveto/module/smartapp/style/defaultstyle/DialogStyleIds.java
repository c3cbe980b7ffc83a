package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Resource ids kept as raw integer constants; each must match a style resource.
 */
public final class DialogStyleIds {
    public static final int primaryStyleRes = 2131886087;
    public static final int secondaryStyleRes = 2131886088;
}

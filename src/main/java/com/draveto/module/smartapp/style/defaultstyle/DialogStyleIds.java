package com.draveto.module.smartapp.style.defaultstyle;

/**
 * Resource ids kept as raw integer constants; each must match an xml preference screen.
 */
public final class DialogStyleIds {
    public static final int privacySettingsScreen = 2131886087;
    public static final int settingsScreen = 2131886088;
}

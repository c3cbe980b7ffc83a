package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleBaseActivity;

/**
 * Base of the app's activities: ads, analytics and the unlock gate (requireUnlock) of the module's
 * default style.
 */
public class QXActivity extends DefaultStyleBaseActivity {
}

package com.callenia.xmr.font.ui.activity;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleIndexActivity;

/**
 * Entry screen. All its behaviour comes from DefaultStyleIndexActivity.
 */
public class IndexActivity extends DefaultStyleIndexActivity {
}

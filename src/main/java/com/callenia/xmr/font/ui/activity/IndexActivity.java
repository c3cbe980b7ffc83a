package com.callenia.xmr.font.ui.activity;

import com.draveto.module.smartapp.app.QXIndexActivity;

/**
 * Entry screen. All its behaviour comes from QXIndexActivity.
 */
public class IndexActivity extends QXIndexActivity {
}

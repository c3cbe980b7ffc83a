/*
 * Exposes QXWXEntryActivity unchanged under this package and class name.
 */
package com.callenia.xmr.font.wxapi;

import com.draveto.module.smartapp.app.QXWXEntryActivity;

public class WXEntryActivity extends QXWXEntryActivity {


}

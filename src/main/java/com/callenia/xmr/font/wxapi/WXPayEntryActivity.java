/*
 * Exposes QXWXPayEntryActivity unchanged under this package and class name.
 */
package com.callenia.xmr.font.wxapi;

import com.draveto.module.smartapp.app.QXWXPayEntryActivity;

public class WXPayEntryActivity extends QXWXPayEntryActivity {


}

/*
 * Shows the root guide as the whole screen: a single padded TextView built in code, with no layout
 * inflated.
 */
package com.callenia.xmr.font.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.callenia.xmr.font.R;
import com.draveto.module.smartapp.app.QXActivity;

/** How to get root for restoring the system fonts. */
public class RootHelpActivity extends QXActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // The padding is in raw pixels, so it looks smaller on denser screens.
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.root_guide);
        setContentView(text);
    }
}

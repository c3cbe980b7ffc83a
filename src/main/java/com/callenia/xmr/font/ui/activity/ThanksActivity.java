/*
 * Shows a thanks page whose translation and donation texts can be replaced by strings read through
 * PrefsHelper, with two views that open web pages in an external app. onCreate registers TAG with
 * ActivationTracker before building the views, and onDestroy removes it, so the tracker holds the
 * entry only while the screen exists. The action bar's back button and the system back key both
 * close the screen with the same slide-out-to-the-right animation. Each web page is opened with a
 * view intent whose failure is swallowed, so a tap with no app to handle it does nothing.
 */
package com.callenia.xmr.font.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.prefs2.PrefsHelper;
import com.callenia.xmr.font.ui.widget.ActionBar;
import com.callenia.xmr.font.util.ActivationTracker;
import com.draveto.module.smartapp.app.QXActivity;

public class ThanksActivity extends QXActivity implements View.OnClickListener {
    private static final String TAG = ThanksActivity.class.getSimpleName();

    /**
     * Application context, used for the preference reads and for both tracker calls.
     */
    private Context context;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ThanksActivity.this.overridePendingTransition(
                R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void initViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThanksActivity.this.finish();
                ThanksActivity.this.overridePendingTransition(
                        R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        String translateContent = PrefsHelper.getString(context, "thanks_translate_content");
        // An empty or missing preference keeps the text the layout already has.
        if (!TextUtils.isEmpty(translateContent)) {
            TextView translateContentView = (TextView) findViewById(R.id.translate_content);
            translateContentView.setText(translateContent);
        }

        String donateContent = PrefsHelper.getString(context, "thanks_donate_content");
        if (!TextUtils.isEmpty(donateContent)) {
            TextView donateContentView = (TextView) findViewById(R.id.donate_content);
            donateContentView.setText(donateContent);
        }

        // The share_open view opens the translation page, not a share sheet.
        findViewById(R.id.share_open).setOnClickListener(this);
        findViewById(R.id.btn_donate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int vId = v.getId();
        if (vId == R.id.btn_donate) {
            // If no app can handle the intent the exception is caught and the tap has no effect.
            try {
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "http://www.devsite.example/donate")));
            } catch (Exception e) {

            }
        } else if (vId == R.id.share_open) {
            try {
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "http://www.devsite.example/translate")));
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the tracker call and initViews, which both need it.
        context = getApplicationContext();
        ActivationTracker.getInstance(context).addEntry(TAG);

        setContentView(R.layout.menu_thanks);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Called after super.onDestroy; it uses the context field set in onCreate.
        ActivationTracker.getInstance(context).removeEntry(TAG);
    }
}

/*
 * Launch activity that hides its action bar, sets the index layout, starts preloading the splash
 * ad and stores the first-open timestamp once.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.draveto.module.smartad.AdManager;

import lib.common.core.prefs.PrefsUtils;

public class DefaultStyleIndexActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, so this call
        // comes first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_index);

        AdManager.preloadSplashAd();

        // 记录首次打开时间
        if (!PrefsUtils.contains(this, "first_open_timestamp")) {
            // Stores wall-clock milliseconds; later opens keep the first value because the key
            // already exists.
            PrefsUtils.putLong(this, "first_open_timestamp", System.currentTimeMillis());
        }
    }

}

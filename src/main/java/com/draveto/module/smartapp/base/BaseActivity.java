/*
 * Base activity that gives each screen its own ad session and analytics session. It binds both to
 * the activity in onCreate and releases them in onDestroy. Process-wide preparation of each
 * manager is guarded by that manager's prepared flag, so it is skipped once any activity has set
 * it. Preparation happens only after AppConfig allows initialization.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSession;

import lib.common.core.analytics.AnalyticsManager;
import lib.common.core.analytics.AnalyticsSession;

public abstract class BaseActivity extends AppCompatActivity {
    private final AdSession adManager = AdManager.getSession();
    private final AnalyticsSession analytics = AnalyticsManager.getSession();

    public AdSession getAdManager() {
        return adManager;
    }

    public void logEvent(String eventName) {
        analytics.logEvent(eventName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adManager.attachActivity(this);
        analytics.attachActivity(this);

        // When initialization is not allowed, both sessions stay attached, but neither manager is
        // prepared and the ad manager is not notified.
        if (AppConfig.isInitAllowed(this)) {
            if (!AdManager.isPrepared()) {
                adManager.prepare();
                AdManager.setPrepared();
            }
            AdManager.notifyActivityCreated();

            if (!AnalyticsManager.isPrepared()) {
                analytics.prepare();
                AnalyticsManager.setPrepared();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Sessions are detached before the superclass teardown, the reverse of the attach order in
        // onCreate.
        analytics.detach();
        adManager.detach();

        super.onDestroy();
    }

    public interface DoneCallback {
        void onDone();
    }

}

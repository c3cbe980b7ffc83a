/*
 * Drives the launcher activity under Robolectric and checks each way a start can end. On a fresh
 * start the consent dialog appears. Declining it finishes the launcher with nothing started.
 * Agreeing records init as allowed and leads through the update check to MainActivity. Stored
 * consent, an unknown app id and a failed update check are each shown to still reach MainActivity.
 * Each test launches IndexActivity, polls with Host.idleUntil for a dialog or a started activity,
 * and clicks dialog buttons by id.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.callenia.xmr.font.prefs2.PrefsHelper;
import com.callenia.xmr.font.ui.activity.IndexActivity;
import com.callenia.xmr.font.ui.activity.MainActivity;
import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: application, launcher, privacy consent, update check, into the main activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application context; the consent flag, the stored login and the font app's prefs checked
     * below are all read through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called before every launch so the server the update check reaches is obtained first; the
        // retry test toggles the down flag on the object this returns.
        Host.server();
    }

    private Activity launch(Intent intent) {
        // setup() runs create, start and resume; a null intent stands for a plain launcher start.
        return Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
    }

    private static Intent startedActivity(Activity index) throws InterruptedException {
        // The next activity is started only after queued work has run, so this polls with peek,
        // which leaves the intent recorded; get then takes it.
        Host.idleUntil(() -> shadowOf(index).peekNextStartedActivity() != null);
        return shadowOf(index).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheConsentAndDeclineClosesTheApp() throws Exception {
        Activity index = launch(null);
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Idles the looper so the finish queued by the decline is applied before the checks.
        shadowOf(index.getMainLooper()).idle();
        assertTrue(index.isFinishing());
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(AppConfig.isInitAllowed(context));
    }

    @Test
    public void agreeingGoesThroughTheUpdateCheckToTheMainActivityAndASecondStartSkipsTheConsent() throws Exception {
        Activity index = launch(null);
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Kept so the second start can be shown to open no new dialog: the latest dialog is still
        // this one.
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.confirm).performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(index).getComponent().getClassName());
        assertTrue(index.isFinishing());
        assertTrue(AppConfig.isInitAllowed(context));
        // the update check handed the remote config to the font app
        assertEquals("true", PrefsHelper.getString(context, "json_enabled"));

        Activity second = launch(null);
        assertEquals(MainActivity.class.getName(), startedActivity(second).getComponent().getClassName());
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    private void agreed() {
        // Marks consent as given, so the tests that use it go straight to the started activity
        // without clicking any dialog.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("privacy_policy_approved", true).apply();
    }

    @Test
    public void anUnknownAppResetsTheModulesDataAndGoesOn() throws Exception {
        agreed();
        UserPrefs.setLogin(context, true);
        // An app id the service doesn't know: the start still reaches MainActivity, and the login
        // flag set just before is cleared.
        AppConfig.getInstance().appId = "no_such_app";
        assertEquals(MainActivity.class.getName(), startedActivity(launch(null)).getComponent().getClassName());
        assertFalse(UserPrefs.isLogin(context));
    }

    @Test
    public void aFailedUpdateCheckAsksToRetryAndCancelGoesOn() throws Exception {
        agreed();
        Host.server().down = true;
        // The finally restores the flag, since later tests get the same server object from Host.
        try {
            Activity index = launch(new Intent().putExtra("disable_ads", true));
            Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            // button2 is the AlertDialog's negative button, here the cancel of the retry prompt.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
            assertEquals(MainActivity.class.getName(), startedActivity(index).getComponent().getClassName());
        } finally {
            Host.server().down = false;
        }
        // the launcher's own extra turned the ads off
        assertFalse(AdManager.isEnabled());
    }
}

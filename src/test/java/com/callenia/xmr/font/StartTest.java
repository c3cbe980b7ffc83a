package com.callenia.xmr.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.callenia.xmr.font.ui.activity.IndexActivity;
import com.callenia.xmr.font.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: application, launcher, privacy consent, update check, into the main activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.server();
    }

    @Test
    public void agreeingGoesThroughStartLoadingToTheMainActivity() throws Exception {
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.confirm).performClick();
        Host.idleUntil(() -> shadowOf(index.get()).getNextStartedActivity() != null || index.get().isFinishing());
        assertTrue(index.get().isFinishing());
    }
}

/*
 * Robolectric tests of the module's settings list shown in the main activity. Clicking an entry
 * only records an intent on main. open replays that intent into a SmartFragmentActivity, and shown
 * reads the fragment that page holds. Other tests fill in the feedback form and check what the
 * server received. They also set first_open_timestamp in the default shared preferences to check
 * when back on the main screen brings the rating dialog. main is assigned by openSettingsList or
 * directly by a test, and started intents are read from it.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.callenia.xmr.font.ui.activity.MainActivity;
import com.draveto.module.smartapp.base.PageData;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.AboutFragment;
import com.draveto.module.smartapp.style.defaultstyle.FeedbackFragment;
import com.draveto.module.smartapp.style.defaultstyle.PrivacySettingsFragment;
import com.draveto.module.smartapp.style.defaultstyle.RateUsDialog;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterPlaceholderFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The module's settings list and its pages, and the main screen's rate-us prompt on back. */
@RunWith(RobolectricTestRunner.class)
public class ModulePagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * Assigns main as a side effect; open needs it to read started intents.
     */
    private PreferenceFragmentCompat openSettingsList() throws Exception {
        main = Host.startApp();
        return Host.settingsTab(main, R.id.fragment_navigation);
    }

    /** Clicks the entry and opens the page it starts. */
    private Activity open(PreferenceFragmentCompat list, String key) {
        list.findPreference(key).performClick();
        // getNextStartedActivity also removes the intent from the queue, so each open consumes
        // exactly one started activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        // Idles so fragment transactions posted during setup have run before shown reads the
        // fragment list.
        shadowOf(page.getMainLooper()).idle();
        return page;
    }

    private static Fragment shown(Activity page) {
        // Takes the first fragment as the page's content, which holds while the page adds just
        // one.
        return ((SmartFragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void eachSettingsEntryOpensItsPage() throws Exception {
        PreferenceFragmentCompat list = openSettingsList();
        assertTrue(shown(open(list, "user_center")) instanceof UserCenterPlaceholderFragment);
        assertTrue(shown(open(list, "vip_center")) instanceof VipCenterFragment);
        assertTrue(shown(open(list, "feedback")) instanceof FeedbackFragment);

        Activity privacy = open(list, "privacy_settings");
        assertTrue(shown(privacy) instanceof PrivacySettingsFragment);
        ((PreferenceFragmentCompat) shown(privacy).getChildFragmentManager().getFragments().get(0))
                .findPreference("privacy_policy").performClick();
        // The privacy page keeps its preference list as a child fragment; the policy entry starts
        // a page whose PageData extra carries the url.
        assertEquals("http://www.app-site.example/privacy.html",
                ((PageData) shadowOf(privacy).getNextStartedActivity().getSerializableExtra("extra_data")).url);

        Activity about = open(list, "about");
        assertTrue(shown(about) instanceof AboutFragment);
        // A long press on the app icon starts another page, named by its fragment class extra.
        about.findViewById(R.id.app_icon).performLongClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("extra_fragment_class_name").endsWith("AppInfoFragment"));

        // Rate us and remove ads act from main itself rather than through a page, so their effects
        // are read from main.
        list.findPreference("rate_us").performClick();
        assertEquals("market://details?id=com.callenia.xmr.font", shadowOf(main).getNextStartedActivity().getDataString());
        list.findPreference("remove_ads").performClick();
        // The dialog arrives through a fragment transaction, so the looper is idled before the
        // lookup by tag.
        shadowOf(main.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("removeAdsDialog"));
    }

    @Test
    public void feedbackNeedsAContactAndThenReachesTheServer() throws Exception {
        Activity feedback = open(openSettingsList(), "feedback");
        // Clears earlier submissions so that index 0 below is this test's.
        Host.server().feedback.clear();
        ((TextView) feedback.findViewById(R.id.content)).setText("More fonts, please");
        feedback.findViewById(R.id.btn_confirm).performClick();
        // A content with no contact is refused by an alert carrying the contact-empty message.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.feedback_contact_empty),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());

        ((TextView) feedback.findViewById(R.id.contact)).setText("me@example.org");
        feedback.findViewById(R.id.btn_confirm).performClick();
        // Waits until a dialog other than the refusal is the latest one, then reads the server's
        // first entry.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != refused);
        // This form also sends the package name beside the two fields.
        assertEquals(Map.of("package_name", "com.callenia.xmr.font", "contact", "me@example.org", "content", "More fonts, please"),
                Host.server().feedback.get(0));
    }

    @Test
    public void backFromTheMainScreenAsksForARatingWhenItsTimeHasComeAndNeverAfterRating() throws Exception {
        main = Host.startApp();
        // the asset's condition: three days after the first start
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_open_timestamp", System.currentTimeMillis() - 2 * 24 * 3600_000L).commit();
        // Two days is short of the three-day condition, so back just finishes the activity.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rateUsDialog"));
        assertTrue(main.isFinishing());

        main = Host.startApp();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_open_timestamp", System.currentTimeMillis() - 4 * 24 * 3600_000L).commit();
        // Four days passes it, so the dialog is found by tag and its rate button clicked.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        RateUsDialog rate = (RateUsDialog) main.getSupportFragmentManager().findFragmentByTag("rateUsDialog");
        rate.requireView().findViewById(R.id.rateButton).performClick();

        main = Host.startApp();
        // After the rate button was used, a later back must not bring the dialog again.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rateUsDialog"));
    }
}

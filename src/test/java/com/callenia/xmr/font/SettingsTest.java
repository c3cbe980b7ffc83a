/*
 * Robolectric tests of the app's own settings tab. open clicks a preference, checks that the
 * intent recorded on main targets the expected activity and builds that activity from it. The
 * folder test picks a directory in the chooser, passes its result back to main by hand, then
 * checks the stored path and the local tab's list. The new-folder test types the name with key
 * events. The backup test lays out a system font under the SU_ROOT folder, backs it up, overwrites
 * it and restores it. The feedback test checks a refused and an accepted submission.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.callenia.xmr.font.collector.FontBackup;
import com.callenia.xmr.font.collector.LocalFontCollector;
import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.ui.activity.BackupFontPreviewActivity;
import com.callenia.xmr.font.ui.activity.DirectoryChooserActivity;
import com.callenia.xmr.font.ui.activity.FeedbackActivity;
import com.callenia.xmr.font.ui.activity.MainActivity;
import com.callenia.xmr.font.view.dialog.CheckboxDialog;
import com.callenia.xmr.font.view.dialog.MessageDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's own entries of the settings tab: the font folder, system-font backup and restore, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by openSettings; open and the feedback test read started intents from it.
     */
    private MainActivity main;

    private PreferenceFragmentCompat openSettings() throws Exception {
        main = Host.startApp();
        return Host.settingsTab(main, R.id.settings_parent);
    }

    private <T extends Activity> T open(PreferenceFragmentCompat settings, String key, Class<T> type) {
        settings.findPreference(key).performClick();
        // peek leaves the intent queued, so the folder test can still take it later as a result
        // request.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aChosenFolderIsStoredAndTheLocalListReadsFromIt() throws Exception {
        PreferenceFragmentCompat settings = openSettings();
        File folder = new File(Environment.getExternalStorageDirectory(), "my fonts");
        // The folder, with a package file in it, exists before the chooser opens, so the chooser
        // lists it.
        folder.mkdirs();
        Files.write(new File(folder, "mono.apk").toPath(), Host.server().fontPackage("mono"));

        DirectoryChooserActivity chooser = open(settings, "settings_font_local_path", DirectoryChooserActivity.class);
        ListView folders = chooser.findViewById(android.R.id.list);
        int row = 0;
        // The row index is found by each row's TrackedName label.
        while (!"my fonts".equals(((com.callenia.xmr.font.entry.TrackedName) folders.getAdapter().getItem(row)).label)) {
            row++;
        }
        folders.performItemClick(null, row, 0);
        // Confirming sets the chooser's result; receiveResult then hands it to main against the
        // request main started, because the two activities were built separately.
        chooser.findViewById(R.id.btn_right).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // The stored path ends in a separator, the folder's path followed by a slash.
        assertEquals(folder.getPath() + "/", LocalFontCollector.getLocalFontDir(app));
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Page 1 is the local tab; its list must show the one package, labelled with its font's
        // name.
        ListView local = main.findViewById(android.R.id.list);
        Host.idleUntil(() -> local.getAdapter().getCount() == 1
                && "DejaVu Sans Mono".equals(((ApkFontEntry) local.getAdapter().getItem(0)).label));
    }

    @Test
    public void aFolderNamedOnAKeyboardInTheNewFolderDialogIsMadeAndListed() throws Exception {
        DirectoryChooserActivity chooser = open(openSettings(), "settings_font_local_path", DirectoryChooserActivity.class);
        ViewGroup bar = chooser.findViewById(R.id.action_bar);
        // The bar's last child is taken as the new-folder button.
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // new folder
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles so work posted while the dialog shows has run before the keys are sent.
        shadowOf(main.getMainLooper()).idle();
        for (int key : new int[]{KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_W}) {
            // Each key is sent as a down and then an up event, typing n, e, w into the dialog's
            // focused field.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // After btn_left, the chooser's list must hold a row labelled new.
        dialog.findViewById(R.id.btn_left).performClick();
        ListView folders = chooser.findViewById(android.R.id.list);
        boolean listed = false;
        for (int row = 0; row < folders.getAdapter().getCount(); row++) {
            // The or-assignment keeps the result true once any row matches.
            listed |= "new".equals(((com.callenia.xmr.font.entry.TrackedName) folders.getAdapter().getItem(row)).label);
        }
        assertTrue(listed);
    }

    @Test
    public void aBackupOfTheSystemFontsIsRestoredAsRootThroughSu() throws Exception {
        // With SU_ROOT unset, the null parent makes File treat system/fonts as a relative path.
        File systemFonts = new File(System.getenv("SU_ROOT"), "system/fonts");
        systemFonts.mkdirs();
        // These bytes are compared byte for byte with the restored file at the end.
        byte[] original = Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath());
        Files.write(new File(systemFonts, "DroidSans.ttf").toPath(), original);
        PreferenceFragmentCompat settings = openSettings();
        settings.findPreference("backup_fonts").performClick();
        File backups = new File(FontBackup.getBackupDir(app));
        // The backup is taken as done once exactly one file ending in meta.bak is in the backup
        // folder.
        Host.idleUntil(() -> {
            String[] metas = backups.list((dir, name) -> name.endsWith("meta.bak"));
            return metas != null && metas.length == 1;
        });
        // a font installed since then
        Files.write(new File(systemFonts, "DroidSans.ttf").toPath(), new byte[]{1, 2, 3});

        BackupFontPreviewActivity restore = open(settings, "restore_fonts", BackupFontPreviewActivity.class);
        restore.findViewById(R.id.btn_right).performClick();
        ((CheckboxDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        // The confirm leaves a CheckboxDialog showing; the second check keeps that dialog from
        // counting as the final message.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && !(ShadowDialog.getLatestDialog() instanceof CheckboxDialog));
        assertArrayEquals(original, Files.readAllBytes(new File(systemFonts, "DroidSans.ttf").toPath()));
    }

    @Test
    public void feedbackWithoutAContactIsRefusedAndWithOneReachesTheServer() throws Exception {
        PreferenceFragmentCompat settings = openSettings();
        FeedbackActivity feedback = null;
        // The feedback entry is found by its intent's target class rather than by key, and its
        // click builds the activity from main's next started intent.
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            Intent intent = settings.getPreferenceScreen().getPreference(i).getIntent();
            if (intent != null && intent.getComponent().getClassName().equals(FeedbackActivity.class.getName())) {
                settings.getPreferenceScreen().getPreference(i).performClick();
                feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            }
        }
        // Clears earlier submissions so that index 0 below is this test's.
        Host.server().feedback.clear();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("The list is slow");
        feedback.findViewById(R.id.btn_right).performClick();
        // Here a missing contact is refused with a toast rather than a dialog.
        assertEquals(app.getString(R.string.feedback_contact_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("me@example.org");
        feedback.findViewById(R.id.btn_right).performClick();
        FeedbackActivity sent = feedback;
        // The activity finishing is taken as the end of a successful send.
        Host.idleUntil(sent::isFinishing);
        // This form sends only contact and description, with no package name.
        assertEquals(Map.of("contact", "me@example.org", "description", "The list is slow"), Host.server().feedback.get(0));
        assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Exactly one entry: the refused click sent nothing to the server.
        assertTrue(Host.server().feedback.size() == 1);
    }
}

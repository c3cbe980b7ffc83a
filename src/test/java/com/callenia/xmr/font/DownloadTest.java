/*
 * Drives a font download end to end under Robolectric: each test opens the first row of the main
 * screen's online list, goes to its preview page, and presses the preview's buttons while the
 * server reached through Host serves the package. Progress is read from the bytes in target and
 * its .tmp partner, from the count of entry-changed broadcasts, and from the notification manager.
 * The server object is one instance for the whole run, so tests that slow it or turn off range
 * support rely on the @After method to put it back.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callenia.xmr.font.collector.LocalFontCollector;
import com.callenia.xmr.font.service.DownloadEntry;
import com.callenia.xmr.font.service.DownloadService;
import com.callenia.xmr.font.service.IDownloadService;
import com.callenia.xmr.font.ui.activity.LocalFontPreviewActivity;
import com.callenia.xmr.font.ui.activity.MainActivity;
import com.callenia.xmr.font.ui.activity.OnlineFontPreviewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A font's preview page opened from the online list, and its download through the app's download service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The action sent when a download entry changes; a finished, a paused and a stopped download
     * each add one, and broadcasts() counts only this action.
     */
    private static final String CHANGED = "com.callenia.xmr.font.collector.LocalFontCollector.ACTION_ENTRY_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private OnlineFontPreviewActivity preview;
    private File target;

    @Before
    public void openFirstRow() throws Exception {
        server = Host.server();
        MainActivity main = Host.startApp();
        RecyclerView list = main.findViewById(R.id.online_list);
        // The list fills only after the server answers, and a view holder exists only once the row
        // is laid out, so both are polled rather than asserted at once.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineFontPreviewActivity.class.getName(), intent.getComponent().getClassName());
        target = new File(LocalFontCollector.getLocalFontDir(app) + "sans.apk");
        preview = Robolectric.buildActivity(OnlineFontPreviewActivity.class, intent).setup().get();
        shadowOf(preview.getMainLooper()).idle();
    }

    /**
     * Resets only the speed and range switches; packageRanges is not reset here, so the tests that
     * check it clear it themselves first.
     */
    @After
    public void fullSpeed() {
        server.chunkDelayMillis = 0;
        server.ranges = true;
    }

    private View view(int id) {
        return preview.findViewById(id);
    }

    private boolean showing(View button, int tag) {
        // The buttons keep the id of the text or drawable they show in their tag; comparing
        // through Integer.valueOf gives false, not an exception, when the tag is null.
        return Integer.valueOf(tag).equals(button.getTag()) && button.getVisibility() == View.VISIBLE;
    }

    private int broadcasts() {
        int count = 0;
        // Robolectric keeps every broadcast sent during the test, so this is the total since the
        // test began, not since the last call.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            count += CHANGED.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private File partial() {
        // The download is written here while it runs; its length is the number of bytes on disk so
        // far.
        return new File(target.getPath() + ".tmp");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aDownloadLandsInTheLocalFolderAndInstallOpensItsLocalPreview() throws Exception {
        assertTrue(((TextView) view(R.id.portrait_font_preview_textview)).getText().toString().endsWith("2024-03-01"));
        view(R.id.rightBtn).performClick();
        // the completion broadcast is the service's last step
        Host.idleUntil(() -> showing(view(R.id.rightBtn), R.string.str_install));
        Host.idleUntil(() -> broadcasts() > 0);
        // One more idle lets any further broadcast be delivered, so the count of exactly one below
        // rules out a second message.
        shadowOf(preview.getMainLooper()).idle();
        assertEquals(1, broadcasts());
        assertArrayEquals(server.fontPackage("sans"), Files.readAllBytes(target.toPath()));
        assertEquals(1, shadowOf(notifications()).size());

        view(R.id.rightBtn).performClick();
        Intent local = shadowOf(preview).getNextStartedActivity();
        assertEquals(LocalFontPreviewActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(target.getPath(), local.getStringExtra("extra_font_data"));
    }

    /** Starts the download slowly and pauses it once some bytes are on disk; the pause ends in the broadcast. */
    private void downloadThenPausePartway() throws Exception {
        // At 40 ms a chunk the download is slow enough for the pause to land before the last byte.
        server.chunkDelayMillis = 40;
        view(R.id.rightBtn).performClick();
        Host.idleUntil(() -> partial().length() > 0);
        view(R.id.bottom_left_button).performClick();
        Host.idleUntil(() -> broadcasts() == 1);
    }

    @Test
    public void pausedThenResumedItGoesOnFromTheBytesOnDiskAndStillEndsWithTheBroadcast() throws Exception {
        // Drops requests recorded by earlier tests so the list below holds only this download's
        // two.
        server.packageRanges.clear();
        downloadThenPausePartway();
        assertTrue(showing(view(R.id.bottom_left_button), R.drawable.download_detail_download_normal));
        long offset = partial().length();
        assertTrue(offset > 0 && offset < server.fontPackage("sans").length);

        server.chunkDelayMillis = 0;
        view(R.id.bottom_left_button).performClick();
        Host.idleUntil(() -> showing(view(R.id.rightBtn), R.string.str_install));
        // The first request carries no Range header, recorded as an empty string, and the resume
        // asks only for what is missing: with 5000 bytes on disk it would send bytes=5000-.
        assertEquals(List.of("", "bytes=" + offset + "-"), server.packageRanges);
        assertArrayEquals(server.fontPackage("sans"), Files.readAllBytes(target.toPath()));
        Host.idleUntil(() -> broadcasts() == 2);
        shadowOf(preview.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void resumedFromAServerThatIgnoresTheRangeItStillEndsWithTheWholePackage() throws Exception {
        downloadThenPausePartway();

        server.chunkDelayMillis = 0;
        // With ranges off the server answers the resume with the whole package, so the file below
        // matches only if that body is not appended to the bytes already on disk.
        server.ranges = false;
        view(R.id.bottom_left_button).performClick();
        Host.idleUntil(() -> showing(view(R.id.rightBtn), R.string.str_install));
        assertArrayEquals(server.fontPackage("sans"), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void stopEndsTheDownloadAndItsNotificationAndASecondStopResetsTheEntry() throws Exception {
        server.chunkDelayMillis = 40;
        view(R.id.rightBtn).performClick();
        // Waits for the notification as well, so the zero count after the stop shows that it was
        // removed.
        Host.idleUntil(() -> partial().length() > 0 && shadowOf(notifications()).size() == 1);
        view(R.id.bottom_right_button).performClick();
        Host.idleUntil(() -> broadcasts() == 1);
        shadowOf(preview.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(showing(view(R.id.bottom_left_button), R.drawable.download_detail_download_normal));

        // A second stop on the stopped entry resets it: the right button offers download again and
        // no finished file exists.
        view(R.id.bottom_right_button).performClick();
        assertTrue(showing(view(R.id.rightBtn), R.string.str_download));
        assertFalse(target.exists());
    }

    @Test
    public void aQueuedDownloadThatIsPausedLeavesNoNotification() throws Exception {
        server.chunkDelayMillis = 40;
        // A fresh service instance driven through its binder interface directly, so entries can be
        // queued without the preview's buttons.
        IDownloadService service = IDownloadService.Stub.asInterface(
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        List<DownloadEntry> entries = new ArrayList<>();
        for (String id : List.of("serif", "mono", "monobold", "light")) {
            DownloadEntry entry = new DownloadEntry();
            entry.url = "http://static.typefacelab.example/fonts/" + id + ".apk";
            entry.path = LocalFontCollector.getLocalFontDir(app) + id + ".apk";
            service.registerClient(entry, null);
            service.enqueue(entry, true, id, null);
            entries.add(entry);
        }
        // three run at once, so the fourth waits in the queue, and is paused there
        service.pause(entries.get(3));
        // Cancelling the three running entries removes their notifications, so the wait below ends
        // only if the paused queued entry never left one.
        for (DownloadEntry entry : entries.subList(0, 3)) {
            service.cancel(entry);
        }
        Host.idleUntil(() -> shadowOf(notifications()).size() == 0);
    }

    @Test
    public void aPaidPositionShowsThePayDialogAndNothingDownloads() throws Exception {
        // A pay_config whose product list names the download position makes the download button
        // show the pay dialog instead.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("pay_config", "{\"product_list\":[{\"position\":\"ad_reward_download_font\"}]}").commit();
        server.packageRanges.clear();
        view(R.id.rightBtn).performClick();
        shadowOf(preview.getMainLooper()).idle();
        assertNotNull(preview.getSupportFragmentManager().findFragmentByTag("payDialog"));
        // Gives any request the click might have started time to reach the server before checking
        // that none arrived.
        Thread.sleep(300);
        assertTrue(server.packageRanges.isEmpty());
        assertFalse(target.exists());
    }
}

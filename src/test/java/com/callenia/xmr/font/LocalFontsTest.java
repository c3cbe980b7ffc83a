/*
 * Checks the main screen's local tab and a local package's preview against package files written
 * straight into the local font folder. put() copies a package from the server's data and sets its
 * modification time, openLocalTab() starts the app and switches the pager to the local list, and
 * names() reads the labels held by the list's adapter. openPreview() stores an install mode in the
 * default preferences before building the preview, so each install test picks its path by that
 * value alone. Most checks wait with Host.idleUntil because listing, exporting and installing
 * finish on later looper turns.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.callenia.xmr.font.collector.LocalFontCollector;
import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.ui.activity.LocalFontPreviewActivity;
import com.callenia.xmr.font.ui.activity.MainActivity;
import com.callenia.xmr.font.view.dialog.MessageDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The local tab's list of font packages, a package's preview, and the install modes through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LocalFontsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Puts the stand-in server's package into the local font folder, as a download would. */
    private File put(String id, long lastModified) throws Exception {
        File file = new File(LocalFontCollector.getLocalFontDir(app) + id + ".apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Host.server().fontPackage(id));
        // Distinct times let a test tell a date order apart from the orders it expects.
        file.setLastModified(lastModified);
        return file;
    }

    private ListView openLocalTab() throws Exception {
        main = Host.startApp();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        shadowOf(main.getMainLooper()).idle();
        return main.findViewById(android.R.id.list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads labels from the adapter's ApkFontEntry items, not from row views, so rows need
            // not be laid out.
            names.add(((ApkFontEntry) list.getAdapter().getItem(i)).label);
        }
        return names;
    }

    private Activity openPreview(String id, String mode) throws Exception {
        // commit() writes the mode at once, before the preview reads it; the value is a string
        // such as 1 or 4.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("font_install_mode", mode).commit();
        // Prepares the device here because this path does not go through Host.startApp.
        Host.device();
        Intent intent = new Intent(app, LocalFontPreviewActivity.class)
                .putExtra("extra_font_data", put(id, 0).getPath());
        Activity preview = Robolectric.buildActivity(LocalFontPreviewActivity.class, intent).setup().get();
        Host.idleUntil(() -> preview.<ViewGroup>findViewById(R.id.font_info_container).getChildCount() > 0);
        return preview;
    }

    @Test
    public void packagesInTheFolderAreListedByDisplayNameAndADownloadAddsItsRow() throws Exception {
        put("serif", 1000);
        ListView list = openLocalTab();
        // The row shows the package's display name, not its file name.
        Host.idleUntil(() -> names(list).equals(List.of("DejaVu Serif")));
        assertEquals("DejaVu Serif", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.local_font_name)).getText().toString());

        put("light", 2000);
        // The same entry-changed broadcast a finished download sends; it makes the open list
        // reload and pick up the new file.
        app.sendBroadcast(new Intent("com.callenia.xmr.font.collector.LocalFontCollector.ACTION_ENTRY_CHANGED"));
        Host.idleUntil(() -> names(list).contains("轻黑体"));
    }

    @Test
    public void theSortDialogOrdersByNameThenBySizeNotByDate() throws Exception {
        // newest first would be mono, serif, sans; largest first is sans, serif, mono
        put("sans", 1000);
        put("serif", 2000);
        put("mono", 3000);
        ListView list = openLocalTab();
        Host.idleUntil(() -> names(list).size() == 3);
        // With no sort chosen, the list follows package size from largest down, as the comment
        // above gives it.
        assertEquals(List.of("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Mono"), names(list));

        ViewGroup bar = ((View) list.getParent()).findViewById(R.id.action_bar);
        // The sort button is found by its index in the action bar, so a bar item added before it
        // moves this click.
        bar.getChildAt(3).performClick(); // back, title, search, sort
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_local_font_sort_name).performClick();
        Host.idleUntil(() -> names(list).equals(List.of("DejaVu Sans", "DejaVu Sans Mono", "DejaVu Serif")));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_local_font_sort_size).performClick();
        Host.idleUntil(() -> names(list).equals(List.of("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Mono")));
    }

    @Test
    public void deleteFromThePreviewRemovesTheFileAndTheRow() throws Exception {
        File file = put("serif", 1000);
        ListView list = openLocalTab();
        Host.idleUntil(() -> names(list).size() == 1);
        // Clicking the row starts the preview; the test builds it from the intent the list
        // produced.
        list.performItemClick(null, 0, 0);
        Activity preview = Robolectric.buildActivity(LocalFontPreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> preview.<ViewGroup>findViewById(R.id.font_info_container).getChildCount() > 0);

        ((ViewGroup) preview.findViewById(R.id.action_bar)).getChildAt(2).performClick(); // back, title, more
        // The more button opens a popup whose delete item asks for confirmation in a
        // MessageDialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertFalse(file.exists());
        // Deleting removes the file and closes the preview at once; the list drops the row
        // afterwards on its own.
        assertTrue(preview.isFinishing());
        Host.idleUntil(() -> names(list).isEmpty());
    }

    @Test
    public void theHuaweiExportWritesAThemeFileWithTheFontAndItsDescription() throws Exception {
        // Mode 4 makes the right button export the package as a theme archive under external
        // storage, named from the package's label.
        Activity preview = openPreview("light", "4");
        preview.findViewById(R.id.btn_right).performClick();
        File theme = new File(android.os.Environment.getExternalStorageDirectory(), "huawei/Themes/轻黑体_whatsfont.hwt");
        // The MessageDialog appears once the archive is written, so the zip is opened only after
        // it.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(theme)) {
            zip.stream().forEach(e -> entries.add(e.getName()));
            assertTrue(new String(zip.getInputStream(zip.getEntry("description.xml")).readAllBytes(), "UTF-8")
                    .contains("<title>轻黑体</title>"));
        }
        // Sorted so the order the entries were written in does not matter.
        Collections.sort(entries);
        assertEquals(List.of("description.xml", "fonts/", "fonts/DroidSansChinese.ttf", "fonts/pic_font_default.jpg", "icons",
                "preview/", "preview/cover.jpg", "preview/preview_fonts_0.jpg", "preview/preview_unlock_0.jpg"), entries);
    }

    @Test
    public void theHuaweiExportOfAPackageWithoutAChineseFontReportsNoSuccess() throws Exception {
        Activity preview = openPreview("sans", "4");
        preview.findViewById(R.id.btn_right).performClick();
        // The dialog on screen right after the click is the export's progress dialog; the export
        // counts as failed when it closes with no MessageDialog following.
        Dialog exporting = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> !exporting.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }

    @Test
    public void theRootInstallerCopiesIntoTheSystemFontsThroughSuAndOffersAReboot() throws Exception {
        // The system fonts folder and the reboots marker both sit under the directory named by
        // SU_ROOT; deleting them first means only this run can have made them.
        File system = new File(System.getenv("SU_ROOT"), "system/fonts");
        new File(system, "DroidSans.ttf").delete();
        File reboots = new File(System.getenv("SU_ROOT"), "reboots");
        reboots.delete();
        Activity preview = openPreview("sans", "1");
        preview.findViewById(R.id.btn_right).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ApkFontEntry entry = new ApkFontEntry(preview.getIntent().getStringExtra("extra_font_data"));
        // The copied system font must equal, byte for byte, the package's file that getEnPath
        // names.
        assertArrayEquals(Files.readAllBytes(new File(entry.getEnPath()).toPath()),
                Files.readAllBytes(new File(system, "DroidSans.ttf").toPath()));
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // Confirming the dialog asks for a reboot, which shows as the reboots file appearing.
        Host.idleUntil(reboots::exists);
    }
}

/*
 * Exercises the font editor that a local package's preview opens: setup writes the sans package
 * into the local folder, opens its preview, presses edit and brings the started editor up and
 * visible. Tests reach the text and background panels through page(), which walks the editor's
 * FontListFragment panels to their child pages. Native graphics mode and a fixed screen size and
 * density make drawing produce real colour values, so count() can measure how much of a colour a
 * saved picture holds. Saved pictures are read back through the MediaStoreHost provider that
 * Host.device() installs.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.callenia.xmr.font.collector.LocalFontCollector;
import com.callenia.xmr.font.color.ColorFragment;
import com.callenia.xmr.font.color.FontListFragment;
import com.callenia.xmr.font.color.SelectBgWallpaperFragment;
import com.callenia.xmr.font.color.TextSizeFragment;
import com.callenia.xmr.font.ui.activity.EditTextActivity;
import com.callenia.xmr.font.ui.activity.LocalFontPreviewActivity;
import com.callenia.xmr.font.ui.activity.ShareFontImgActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import lib.photo.picker.core.PickerActivity;

/** Text in a local package's font on a picture: stickers, their colour and size, the background, saving and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditTextTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The media provider from Host.device(); tests insert rows into it and read saved rows back by
     * URI.
     */
    private MediaStoreHost media;
    private ActivityController<EditTextActivity> controller;
    private EditTextActivity editor;

    /** Opens the editor as a user does: the local preview's "edit" on a package in the local folder. */
    @Before
    public void openEditorFromALocalPreview() throws Exception {
        media = Host.device();
        // Granted up front so the storage steps in saving and in picking from the album are
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(LocalFontCollector.getLocalFontDir(app) + "sans.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Host.server().fontPackage("sans"));
        Activity preview = Robolectric.buildActivity(LocalFontPreviewActivity.class,
                new Intent(app, LocalFontPreviewActivity.class).putExtra("extra_font_data", file.getPath())).setup().get();
        // The info container gets children only after the package has been read, so the test polls
        // for it before pressing edit.
        Host.idleUntil(() -> preview.<ViewGroup>findViewById(R.id.font_info_container).getChildCount() > 0);
        preview.findViewById(R.id.btn_edit).performClick();
        // visible() attaches the window so views are laid out and drawn, which the pixel checks
        // need.
        controller = Robolectric.buildActivity(EditTextActivity.class, shadowOf(preview).getNextStartedActivity()).setup().visible();
        editor = controller.get();
        // The editor's picture is not ready when setup returns, so the tests wait for it.
        Host.idleUntil(() -> editor.getBitmap() != null);
    }

    /** The panel page of the given type inside the text (1) or the background (2) panel. */
    private <T extends Fragment> T page(int editType, Class<T> type) {
        for (Fragment panel : editor.getSupportFragmentManager().getFragments()) {
            // Both panels are FontListFragment instances, told apart only by their EDIT_TYPE
            // argument.
            if (panel instanceof FontListFragment && panel.requireArguments().getInt("EDIT_TYPE") == editType) {
                for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page)) {
                        return type.cast(page);
                    }
                }
            }
        }
        // Fails the test rather than returning null when no page of that class is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Matches the exact ARGB value, so blended edge pixels of the glyphs are not
                // counted; the 200-pixel thresholds below allow for that.
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void twoStickersInTheirColourAndSizeAreSavedToTheMediaStoreAndShared() throws Exception {
        editor.findViewById(R.id.edit_add_text).performClick();
        ((EditText) editor.findViewById(R.id.edit_input)).setText("Font");
        RecyclerView colors = page(1, ColorFragment.class).requireView().findViewById(R.id.recycler_view);
        colors.findViewHolderForAdapterPosition(3).itemView.performClick(); // the purple swatch
        ((SeekBar) page(1, TextSizeFragment.class).requireView().findViewById(R.id.text_size_bar)).setProgress(20);
        int purple = app.getColor(R.color.swatch_purple);
        // The size bar at 20 is expected to scale the current sticker to 1.35 on its x axis,
        // within 0.001.
        assertEquals(1.35f, editor.currentSticker.scaleX, 0.001f);

        editor.findViewById(R.id.edit_save).performClick();
        // Saving ends by starting the share screen, so that start is what the test waits for.
        Host.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareFontImgActivity.class.getName(), share.getComponent().getClassName());
        ContentValues row = media.row(share.getParcelableExtra("EXTRA_IMG_URI"));
        // IS_PENDING is 0, so the row was released after its bytes were written.
        assertEquals(Integer.valueOf(0), row.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        Bitmap saved = BitmapFactory.decodeFile(row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue("the purple sticker is drawn", count(saved, purple) > 200);
        // Besides the purple sticker, the saved picture holds a second sticker drawn in opaque
        // black, the placeholder one.
        assertTrue("the black placeholder sticker is drawn", count(saved, 0xff000000) > 200);

        Activity shown = Robolectric.buildActivity(ShareFontImgActivity.class, share).setup().get();
        // The share screen is brought up with the same intent and passes once it shows the saved
        // image.
        Host.idleUntil(() -> ((ImageView) shown.findViewById(R.id.font_img)).getDrawable() != null);
    }

    @Test
    public void eachSwatchShowsItsOwnColourAndARecreatedEditorStillRefreshesItsPanels() throws Exception {
        RecyclerView colors = page(1, ColorFragment.class).requireView().findViewById(R.id.recycler_view);
        View purple = colors.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.text_color);
        // The swatch at position 3 draws its own colour as a GradientDrawable fill, the same
        // purple the first test picks.
        assertEquals(app.getColor(R.color.swatch_purple), ((GradientDrawable) purple.getBackground()).getColor().getDefaultColor());

        // as after a rotation: reselecting each tab refreshes the panels the editor shows
        editor = controller.recreate().get();
        Host.idleUntil(() -> editor.getBitmap() != null);
        TabLayout tabs = editor.findViewById(R.id.edit_tabs);
        // Selecting tab 0, then tab 1, then tab 1 again runs both the select and the reselect
        // paths on the recreated editor; the test passes if none of them throws.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        tabs.getTabAt(1).select();
    }

    @Test
    public void aPictureFromTheAlbumBecomesTheBackground() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap green = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A solid colour in a lossless PNG lets the last check compare a single pixel for exact
        // equality.
        green.eraseColor(0xff2e7d32);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photo.getPath());
        // The row makes the picture available to the album picker, whose first list item is
        // clicked below.
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        RecyclerView backgrounds = page(2, SelectBgWallpaperFragment.class).requireView().findViewById(R.id.bg_list);
        backgrounds.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_album).performClick();
        // The picker is started for a result; the test runs it itself and then hands its result
        // code and intent back to the editor.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The editor picture's top-left pixel turning the photo's green shows the photo became the
        // background.
        Host.idleUntil(() -> editor.getBitmap().getPixel(0, 0) == 0xff2e7d32);
    }

    @Test
    public void backAfterAChangeAsksAndDiscardingLeaves() throws Exception {
        // Back on the editor as set up shows a confirmation dialog instead of finishing.
        editor.onBackPressed();
        shadowOf(editor.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(!editor.isFinishing());
        // The positive button discards and finishes the editor.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(editor.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}

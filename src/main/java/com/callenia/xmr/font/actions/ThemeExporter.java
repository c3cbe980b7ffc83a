/*
 * Exports an APK font entry as a theme archive in a themes folder on external storage. start
 * launches an AsyncTask: onPreExecute shows a loading dialog and doInBackground writes the zip.
 * onPostExecute dismisses the dialog and, on a result of 0, shows a dialog whose button opens the
 * theme manager. The archive holds four preview JPEGs of a layout drawn in the entry's typeface,
 * the entry's Chinese font file, an icons asset and a description.xml built from the label.
 */
package com.callenia.xmr.font.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.view.dialog.LoadingDialog;
import com.callenia.xmr.font.view.dialog.MessageDialog;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.util.FontLauncher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThemeExporter extends InstallHandler {
    private static final String TAG = "c";

    private Context context;
    private Activity activity;
    private ApkFontEntry fontEntry;
    /**
     * Holds the running task; onPostExecute sets it back to null. start does not check it, so
     * every start launches a new export.
     */
    private ExportTask exportTask = null;

    public ThemeExporter(Activity activity, ApkFontEntry fontEntry) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.fontEntry = fontEntry;
    }

    /**
     * AsyncTask.execute must be called on the UI thread, because it runs onPreExecute there and
     * that shows a dialog.
     */
    private void startExport() {
        exportTask = new ExportTask();
        exportTask.execute();
    }

    @Override
    public void start() {
        super.start();
        startExport();
    }

    private class ExportTask
            extends AsyncTask<Integer, Integer, Integer> {
        private LoadingDialog dialog;

        /**
         * Rebuilt from the external storage root on every call, so the output path and the
         * containment check always agree.
         */
        private String getThemesDir() {
            return Environment.getExternalStorageDirectory().getPath()
                    + "/huawei/Themes/";
        }

        /**
         * The file name is the label plus a fixed suffix, so a null label gives a name that begins
         * with null.
         */
        private String getOutputPath() {
            return getThemesDir()
                    + fontEntry.label + "_whatsfont.hwt";
        }

        /**
         * Canonical paths resolve .. segments and symbolic links. A label such as ../x places the
         * file one level above the themes folder, so it fails this test. The added separator keeps
         * a sibling folder whose name merely starts with Themes from passing as a prefix.
         */
        private boolean isInThemesDir(File file) throws IOException {
            String base = new File(getThemesDir()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }

        /**
         * The cancel button is hidden, leaving confirm as the only action. The dialog is skipped
         * if the activity is finishing, since it can no longer be shown there.
         */
        private void showSuccess() {
            final MessageDialog messageDialog = new MessageDialog(activity, 2131689623);
            messageDialog.setTitle(2131689549);
            messageDialog.confirmButton.setText(2131689550);
            messageDialog.cancelButton.setVisibility(View.GONE);
            messageDialog.confirmButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                            FontLauncher.openThemeManager(context);
                        }
                    }
            );
            if (!activity.isFinishing())
                messageDialog.show();
        }

        /**
         * Opens the asset before adding the entry, so a missing asset throws without creating one.
         * The entry is left open: the next putNextEntry or the stream's close finishes it, and
         * only the asset stream is closed here.
         */
        private void addAssetToZip(String assetPath, String entryName,
                                   ZipOutputStream zipOS) throws Exception {
            try (InputStream is = context.getAssets().open(assetPath)) {
                zipOS.putNextEntry(new ZipEntry(entryName));
                byte[] buffer = new byte[1024];
                int count;
                while ((count = is.read(buffer)) > 0) {
                    zipOS.write(buffer, 0, count);
                }
            }
        }

        /**
         * Same copy as addAssetToZip, but from a file path; a missing file throws
         * FileNotFoundException, which doInBackground turns into result 8.
         */
        private void addFileToZip(String filePath, String entryName,
                                  ZipOutputStream zipOS) throws Exception {
            try (FileInputStream fis = new FileInputStream(filePath)) {
                zipOS.putNextEntry(new ZipEntry(entryName));
                byte[] buffer = new byte[1024];
                int count;
                while ((count = fis.read(buffer)) > 0) {
                    zipOS.write(buffer, 0, count);
                }
            }
        }

        /**
         * UNSPECIFIED specs let the view take its natural size. layout must follow measure so that
         * getWidth and getHeight return that size for the bitmap; a zero size makes createBitmap
         * throw. The background is painted white because JPEG stores no alpha. The output stream
         * is not closed, so the zip can take further entries.
         */
        private void writeViewAsJpeg(View view, OutputStream os) {
            Resources res = context.getResources();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.setBackgroundColor(res.getColor(R.color.white));
            view.draw(canvas);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }

        @Override
        protected Integer doInBackground(Integer[] params) {
            ZipOutputStream zipOS = null;
            try {
                String outputPath = getOutputPath();
                // Checked before the delete below, so deletion is also confined to the themes
                // folder; an escaping path returns 8 with nothing touched.
                if (!isInThemesDir(new File(outputPath)))
                    return 8;
                AppUtils.deleteFile(outputPath);
                outputPath = getOutputPath();

                File file = new File(outputPath);
                File parent = file.getParentFile();
                // A folder that cannot be created ends the export with 8.
                if (!parent.exists()) {
                    if (!parent.mkdirs())
                        return 8;
                }

                zipOS = new ZipOutputStream(
                        new FileOutputStream(file));

                // May be null when no font file loads; it is passed to every TextView unchanged.
                Typeface typeface = fontEntry.loadTypeface();
                int layoutId = 2131427514;

                LayoutInflater layoutInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = (LinearLayout)
                        layoutInflater.inflate(layoutId, null);
                // Every child of the inflated layout must be a TextView, or the cast throws and
                // the export returns 8.
                int childCount = layout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ((TextView) layout.getChildAt(i)).setTypeface(typeface);
                }

                // Names ending in a slash are folder entries in zip. Each putNextEntry closes the
                // previous entry, so the same rendered layout is stored as four separate images.
                zipOS.putNextEntry(new ZipEntry("preview/"));
                zipOS.putNextEntry(new ZipEntry("preview/cover.jpg"));
                writeViewAsJpeg(layout, zipOS);
                zipOS.putNextEntry(new ZipEntry("preview/preview_fonts_0.jpg"));
                writeViewAsJpeg(layout, zipOS);
                zipOS.putNextEntry(new ZipEntry("preview/preview_unlock_0.jpg"));
                writeViewAsJpeg(layout, zipOS);
                zipOS.putNextEntry(new ZipEntry("fonts/pic_font_default.jpg"));
                writeViewAsJpeg(layout, zipOS);

                zipOS.putNextEntry(new ZipEntry("fonts/"));
                // Uses the Chinese file even when only the English font was extracted; in that
                // case the open fails and the export returns 8.
                addFileToZip(fontEntry.getZhPath(),
                        "fonts/DroidSansChinese.ttf", zipOS);
                addAssetToZip("icons", "icons", zipOS);
                zipOS.putNextEntry(new ZipEntry("description.xml"));
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(zipOS));
                // the label is escaped so it cannot break the description markup
                String name = fontEntry.label == null ? null : TextUtils.htmlEncode(fontEntry.label);
                writer.write("\ufeff<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                writer.write("<HwTheme>\n");
                // A null label is concatenated as the text null in every element that uses name.
                writer.write("    <title>" + name + "</title>\n");
                writer.write("    <title-cn>" + name + "</title-cn>\n");
                writer.write("    <author>" + name + "</author>\n");
                writer.write("    <designer>" + name + "</designer>\n");
                String screen = "FHD";
                writer.write("    <screen>" + screen + "</screen>\n");
                writer.write("    <version>1.0.0</version>\n");
                writer.write("    <font>" + name + "</font>\n");
                writer.write("    <font-cn>" + name + "</font-cn>\n");
                writer.write("    <transition>None</transition>\n");
                writer.write("</HwTheme>");
                // Closing the writer flushes its buffer and closes the zip stream beneath it,
                // which finishes the archive.
                writer.close();

                zipOS.close();
            } catch (Exception e) {
                Log.d(TAG, "failed", e);
                try {
                    if (zipOS != null)
                        zipOS.close();
                } catch (Exception ignored) {
                }
                return 8;
            }
            // 0 means success; onPostExecute tests only for 0.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // dialog is always set here, because onPreExecute runs before doInBackground.
            dialog.dismiss();

            if (result == 0)
                showSuccess();
            exportTask = null;
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the activity, not the application context, so it appears over that screen.
            dialog = new LoadingDialog(activity, 2131689637);
            dialog.show();
        }
    }
}

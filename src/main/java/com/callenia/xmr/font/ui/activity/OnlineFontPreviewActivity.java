/*
 * Shows one online font's preview image, designer and date, and drives its download through a
 * bound download service. onCreate rebuilds a FontItem from the marshalled parcel bytes in the
 * "extra_font_data" extra, derives a first DownloadEntry from it, builds the views and then binds
 * the service; onServiceConnected swaps in the service's copy of the entry when it has one.
 * Download callbacks only store the new entry and post MSG_REFRESH_BUTTONS, so refreshButtons runs
 * on the handler's thread. Taps dispatch on the tags refreshButtons sets, and onDestroy
 * unregisters the callback, drops the loader listener and unbinds.
 */
package com.callenia.xmr.font.ui.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.collector.DrawableLoader;
import com.callenia.xmr.font.entry.FontItem;
import com.callenia.xmr.font.prefs2.PrefsHelper;
import com.callenia.xmr.font.service.DownloadClient;
import com.callenia.xmr.font.service.DownloadEntry;
import com.callenia.xmr.font.service.DownloadService;
import com.callenia.xmr.font.service.IDownloadService;
import com.callenia.xmr.font.ui.widget.ActionBar;
import com.callenia.xmr.font.util.ActivationTracker;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.view.dialog.LoadingDialog;
import com.draveto.module.smartapp.app.QXActivity;
import com.draveto.module.smartapp.base.BaseActivity;

import java.io.File;

public class OnlineFontPreviewActivity extends QXActivity implements View.OnClickListener {
    private static final String TAG = OnlineFontPreviewActivity.class.getSimpleName();

    /**
     * Application context, used for toasts, status text, the PendingIntent and both binding and
     * unbinding the service.
     */
    private Context context;

    /**
     * Built during activity construction with no Looper argument, so it is tied to the
     * constructing thread's Looper and its messages run there.
     */
    final PreviewHandler handler = new PreviewHandler();
    private DrawableLoader imageLoader = null;

    private FontItem fontInfo;
    /**
     * The entry refreshButtons draws from; it is replaced whole by the service callbacks, by
     * queryEntry and by each download start, never edited in place except by reset after a cancel.
     */
    private DownloadEntry downloadEntry;

    /**
     * Null until the connection arrives and again after a disconnect; each button path that calls
     * the service checks it first.
     */
    private IDownloadService downloadService = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            downloadService = IDownloadService.Stub.asInterface(iBinder);

            try {
                // The callback is passed along with the query; a null result means the service has
                // no record and the entry derived in onCreate stays, while any exception also
                // leaves it unchanged.
                DownloadEntry entry = downloadService.queryEntry(
                        downloadEntry, downloadCallback);

                if (entry != null) {
                    downloadEntry = entry;
                    // Redrawn through the handler rather than directly, the same path the download
                    // callbacks use.
                    handler.sendEmptyMessage(PreviewHandler.MSG_REFRESH_BUTTONS);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            downloadService = null;
        }
    };
    private boolean isBound = false;
    /**
     * All three callbacks do the same two steps: overwrite the outer entry field from the calling
     * thread, then post a redraw so the views are touched only from the handler.
     */
    private DownloadClient downloadCallback = new DownloadClient.Stub() {
        @Override
        public void onStateChanged(DownloadEntry downloadEntry) throws RemoteException {
            OnlineFontPreviewActivity.this.downloadEntry = downloadEntry;
            handler.sendEmptyMessage(PreviewHandler.MSG_REFRESH_BUTTONS);
        }

        @Override
        public void onFinished(DownloadEntry downloadEntry, int downloadState) throws RemoteException {
            OnlineFontPreviewActivity.this.downloadEntry = downloadEntry;
            handler.sendEmptyMessage(PreviewHandler.MSG_REFRESH_BUTTONS);
        }

        @Override
        public void onProgress(DownloadEntry downloadEntry) throws RemoteException {
            OnlineFontPreviewActivity.this.downloadEntry = downloadEntry;
            handler.sendEmptyMessage(PreviewHandler.MSG_REFRESH_BUTTONS);
        }
    };

    /**
     * Shown in initViews and dismissed only by showPreview once a drawable is available.
     */
    private LoadingDialog progressDialog;

    private ImageView previewImage;
    private ImageButton leftButton, rightButton;
    private Button actionButton;
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * Lays out the bottom bar for downloadEntry.state. Each button's tag is set to the drawable
     * or string id it shows, and onClick switches on that tag, so the image and the tag must
     * always change together. Status 3 shows a percentage, for example "42%". Statuses 1, 2 and
     * 5–7 show the entry's own status text. An unknown status leaves the views as they were but
     * still updates the progress bar.
     */
    private void refreshButtons() {
        switch (downloadEntry.state) {
            // Download is offered through the action button, whose tag is the string id so onClick
            // can tell it from Install.
            case 0:
                leftButton.setImageResource(R.drawable.download_detail_release_normal);
                leftButton.setTag(R.drawable.download_detail_release_normal);
                rightButton.setImageResource(R.drawable.download_detail_share_normal);
                rightButton.setTag(R.drawable.download_detail_share_normal);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.str_download);
                actionButton.setTag(R.string.str_download);
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                break;
            // States 1 to 3 show pause on the left and stop on the right, with the action button
            // hidden.
            case 1:
                leftButton.setImageResource(R.drawable.download_detail_pause_normal);
                rightButton.setImageResource(R.drawable.download_detail_stop_normal);
                leftButton.setTag(R.drawable.download_detail_pause_normal);
                rightButton.setTag(R.drawable.download_detail_stop_normal);
                actionButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            case 2:
                leftButton.setImageResource(R.drawable.download_detail_pause_normal);
                rightButton.setImageResource(R.drawable.download_detail_stop_normal);
                leftButton.setTag(R.drawable.download_detail_pause_normal);
                rightButton.setTag(R.drawable.download_detail_stop_normal);
                actionButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            case 3:
                leftButton.setImageResource(R.drawable.download_detail_pause_normal);
                rightButton.setImageResource(R.drawable.download_detail_stop_normal);
                leftButton.setTag(R.drawable.download_detail_pause_normal);
                rightButton.setTag(R.drawable.download_detail_stop_normal);
                actionButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(String.format("%d%%", downloadEntry.getProgress()));
                break;
            // Same images as state 0, but the action button carries the install string, which
            // routes onClick to LocalFontPreviewActivity.
            case 4:
                leftButton.setImageResource(R.drawable.download_detail_release_normal);
                rightButton.setImageResource(R.drawable.download_detail_share_normal);
                leftButton.setTag(R.drawable.download_detail_release_normal);
                rightButton.setTag(R.drawable.download_detail_share_normal);
                actionButton.setText(R.string.str_install);
                actionButton.setTag(R.string.str_install);
                actionButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                break;
            case 5:
                // States 5 to 7 put the download image on the left, which onClick treats as a
                // direct start that skips the rewarded unlock used by the action button.
                leftButton.setImageResource(R.drawable.download_detail_download_normal);
                rightButton.setImageResource(R.drawable.download_detail_stop_normal);
                leftButton.setTag(R.drawable.download_detail_download_normal);
                rightButton.setTag(R.drawable.download_detail_stop_normal);
                actionButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            case 6:
                leftButton.setImageResource(R.drawable.download_detail_download_normal);
                rightButton.setImageResource(R.drawable.download_detail_stop_normal);
                leftButton.setTag(R.drawable.download_detail_download_normal);
                rightButton.setTag(R.drawable.download_detail_stop_normal);
                actionButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            case 7:
                leftButton.setImageResource(R.drawable.download_detail_download_normal);
                rightButton.setImageResource(R.drawable.download_detail_stop_normal);
                leftButton.setTag(R.drawable.download_detail_download_normal);
                rightButton.setTag(R.drawable.download_detail_stop_normal);
                actionButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            default:
                break;
        }

        // Runs for every state, including unknown ones that skipped the switch.
        progressBar.setProgress(downloadEntry.getProgress());
    }

    private void showPreview() {
        // The 0 argument and the preview key go to the loader; a null drawable leaves the dialog
        // up and the image empty until a later MSG_SHOW_PREVIEW calls this method again.
        Drawable img = imageLoader.getDrawable(fontInfo.pagePreview, 0);

        if (img != null) {
            progressDialog.dismiss();
            previewImage.setImageDrawable(img);
        }
    }

    /**
     * Needs fontInfo already set, and must assign the button and progress fields before
     * refreshButtons reads them.
     */
    private void initViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.titleView.setText(fontInfo.displayName);
        actionBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnlineFontPreviewActivity.this.finish();
                // The transition is overridden after finish so the screen slides out to the right,
                // matching onBackPressed.
                OnlineFontPreviewActivity.this.overridePendingTransition(
                    R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        TextView textView =
                (TextView) findViewById(R.id.landscape_font_preview_textview);
        textView.setText(
                AppUtils.getColoredString(
                        context,
                        R.string.txt_design_by,
                        R.color.cal_date_month,
                        fontInfo.uploader));
        textView = (TextView) findViewById(R.id.portrait_font_preview_textview);
        textView.setText(
                AppUtils.getColoredString(
                        context,
                        R.string.txt_last_modified,
                        R.color.cal_date_month,
                        AppUtils.formatDate(fontInfo.date)));

        previewImage = (ImageView) findViewById(R.id.font_preview_img);
        actionButton = (Button) findViewById(R.id.rightBtn);
        leftButton = (ImageButton) findViewById(R.id.bottom_left_button);
        rightButton = (ImageButton) findViewById(R.id.bottom_right_button);
        actionButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.font_download_progress);
        statusText = (TextView) findViewById(R.id.font_state_txt);

        // The dialog is shown before the first showPreview, so a drawable the loader already has
        // dismisses it at once.
        progressDialog = new LoadingDialog(this, R.string.str_loading);
        progressDialog.show();

        // This first redraw uses the entry derived from fontInfo, since the service is not bound
        // yet.
        refreshButtons();
        showPreview();
    }

    /** Asks for the running notification and the completion broadcast of the registered download. */
    private void enqueue() throws RemoteException {
        // The font is written into a parcel and its raw bytes put in the extra, the same format
        // onCreate reads back, so the PendingIntent reopens this screen for the same font.
        Parcel parcel = Parcel.obtain();
        fontInfo.writeTo(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent(context, OnlineFontPreviewActivity.class);
        intent.putExtra("extra_font_data", parcel.marshall());
        // Recycled only after marshall has copied the bytes out.
        parcel.recycle();
        downloadService.enqueue(downloadEntry, true, fontInfo.displayName,
                PendingIntent.getActivity(context, 0, intent, 0));
        // Called after enqueue, on the same entry.
        downloadService.setCompleteAction(downloadEntry,
                "com.callenia.xmr.font.collector.LocalFontCollector.ACTION_ENTRY_CHANGED");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OnlineFontPreviewActivity.this.overridePendingTransition(
                R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Each branch below reads the tag set by refreshButtons, so the meaning of a tap follows
        // the current state, not the view alone.
        int vId = view.getId();
        if (vId == R.id.bottom_left_button) {
            switch ((Integer) view.getTag()) {
                case R.drawable.download_detail_release_normal:
                    try {
                        // Opens this package's store details page; if no app handles the intent
                        // the exception is swallowed and nothing happens.
                        startActivity(
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                "market://details?id=" + getPackageName())));
                    } catch (Exception e) {

                    }
                    break;
                case R.drawable.download_detail_pause_normal:
                    if (downloadService != null) {
                        try {
                            // The pause result is not read here; the screen changes only when the
                            // service reports through the callback.
                            downloadService.pause(downloadEntry);
                        } catch (RemoteException ignored) {
                        }
                    }
                    break;
                case R.drawable.download_detail_download_normal:
                    if (downloadService != null) {
                        // A fresh entry is derived from fontInfo before the checks, so it replaces
                        // the old one even when a check below stops the start.
                        downloadEntry = fontInfo.toDownloadEntry(context);

                        String state = Environment.getExternalStorageState();
                        if (!Environment.MEDIA_MOUNTED.equals(state)) {
                            AppUtils.showToast(context,
                                    R.string.font_download_has_no_sd_card);
                            return;
                        }

                        // The target folder is the parent of the entry's path, created on demand;
                        // a failed mkdirs stops the start with a toast.
                        File dir =
                                new File(downloadEntry.path).getParentFile();
                        if (!dir.exists()) {
                            if (!dir.mkdirs()) {
                                AppUtils.showToast(
                                        context,
                                        R.string.str_create_download_file_fail);
                                return;
                            }
                        }

                        // Only the remaining bytes must fit, for example totalSize 5,000,000 with
                        // downloadedSize 1,000,000 asks for 4,000,000 bytes free in that folder.
                        if (!AppUtils.hasEnoughSpace(
                                downloadEntry.totalSize - downloadEntry.downloadedSize,
                                dir.getAbsolutePath())) {
                            AppUtils.showToast(context,
                                    R.string.font_download_sd_no_space);
                            return;
                        }

                        try {
                            // The task id from registerClient is stored on the entry before
                            // enqueue sends that same entry to the service, so the order matters.
                            downloadEntry.taskId =
                                    downloadService.registerClient(downloadEntry, downloadCallback);
                            enqueue();
                        } catch (RemoteException e) {
                        }
                    }
                    break;
            }
        } else if (vId == R.id.rightBtn) {
            // Only states 0 and 4 set this tag, to the download or install string id.
            int tag = (Integer) view.getTag();
            if (tag == R.string.str_download) {
                // The download starts only after the reward ad's done callback. This block repeats
                // the left-button download path.
                requireUnlock("ad_reward_download_font", new BaseActivity.DoneCallback() {
                    @Override
                    public void onDone() {
                        // The service field is read when the unlock completes, so a disconnect
                        // during the ad skips the download without a message.
                        if (downloadService != null) {
                            downloadEntry = fontInfo.toDownloadEntry(context);

                            String state = Environment.getExternalStorageState();
                            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                                AppUtils.showToast(context,
                                        R.string.font_download_has_no_sd_card);
                                return;
                            }

                            File dir =
                                    new File(downloadEntry.path).getParentFile();
                            if (!dir.exists()) {
                                if (!dir.mkdirs()) {
                                    AppUtils.showToast(
                                            context,
                                            R.string.str_create_download_file_fail);
                                    return;
                                }
                            }

                            if (!AppUtils.hasEnoughSpace(
                                    downloadEntry.totalSize - downloadEntry.downloadedSize,
                                    dir.getAbsolutePath())) {
                                AppUtils.showToast(context,
                                        R.string.font_download_sd_no_space);
                                return;
                            }

                            try {
                                downloadEntry.taskId =
                                        downloadService.registerClient(downloadEntry, downloadCallback);
                                enqueue();
                            } catch (RemoteException e) {
                            }
                        }
                    }
                });
            } else if (tag == R.string.str_install) {
                Intent intent = new Intent(this, LocalFontPreviewActivity.class);
                // The extra key matches the one this screen reads as parcel bytes, but here the
                // value is the downloaded file's path string.
                intent.putExtra("extra_font_data", downloadEntry.path);
                startActivity(intent);
                OnlineFontPreviewActivity.this.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
                // Finished after starting the next screen so back does not return here.
                OnlineFontPreviewActivity.this.finish();
            }
        } else if (vId == R.id.bottom_right_button) {
            switch ((Integer) view.getTag()) {
                case R.drawable.download_detail_share_normal:
                    // A non-empty preference overrides the text; otherwise a default is built from
                    // the app name and a web address.
                    String shareText = PrefsHelper.getString(context, "share_app_text");
                    if (TextUtils.isEmpty(shareText)) {
                        String DEFAULT_WEB_URL = "http://www.app-site.example/";
                        String webURL = TextUtils.isEmpty(DEFAULT_WEB_URL) ?
                                String.format("https://play.google.com/store/apps/details?id=%s", getPackageName()) : DEFAULT_WEB_URL;
                        shareText = getString(R.string.txt_share_internet_url,
                                getString(R.string.app_name), webURL);
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // Added because the chooser may start the target outside this task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, getString(R.string.str_share)));
                    break;
                case R.drawable.download_detail_stop_normal:
                    if (downloadService != null) {
                        try {
                            // Only a return of -1 resets and redraws here at once; other results
                            // leave the redraw to the service callbacks.
                            if (-1 == downloadService.cancel(downloadEntry)) {
                                downloadEntry.reset();
                                refreshButtons();
                            }
                        } catch (RemoteException ignored) {
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Held for the activity's life; binding and unbinding must use the same context object,
        // which this field ensures.
        context = getApplicationContext();
        // Registered here and removed in onDestroy, so the tracker holds the tag only while this
        // screen exists.
        ActivationTracker.getInstance(context).addEntry(TAG);

        setContentView(R.layout.font_preview);

        Intent intent = getIntent();
        // With no intent there is no font to show, so the screen closes before any view or loader
        // setup.
        if (intent == null) {
            finish();
            return;
        }

        imageLoader = new DrawableLoader(context);
        // The code 1 given here equals MSG_SHOW_PREVIEW, which is what PreviewHandler dispatches
        // to showPreview.
        imageLoader.addListener(handler, 1);

        // The extra is required: without it data is null and data.length throws.
        byte[] data = intent.getByteArrayExtra("extra_font_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // Rewound after unmarshall so readFrom starts at the first byte.
        parcel.setDataPosition(0);
        fontInfo = new FontItem();
        fontInfo.readFrom(parcel);
        parcel.recycle();
        downloadEntry = fontInfo.toDownloadEntry(context);

        initViews();

        getAdManager().showBanner("ad_banner_online_preview", (ViewGroup) findViewById(R.id.bottomAdBar));

        // Bound last, so any callback that the connection triggers finds the views and entry
        // already built.
        DownloadService.bindService(context, serviceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Unregistered only while connected, using the entry the callback was registered with.
            if (downloadService != null &&
                    downloadEntry != null) {
                downloadService.unregisterClient(downloadEntry, downloadCallback);
            }
        } catch (Exception ex) {
        }
        // Removed so the loader stops posting to this handler after the screen is gone.
        imageLoader.removeListener(handler);

        DownloadService.unbindService(context, serviceConnection);

        ActivationTracker.getInstance(context).removeEntry(TAG);
    }

    /**
     * Routes the two message codes to their redraw methods on the handler's thread.
     */
    class PreviewHandler extends Handler {
        static final int MSG_SHOW_PREVIEW = 1;
        static final int MSG_REFRESH_BUTTONS = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PREVIEW:
                    showPreview();
                    break;
                case MSG_REFRESH_BUTTONS:
                    refreshButtons();
                    break;
            }
        }
    }
}

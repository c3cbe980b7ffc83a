/*
 * Shows one locally stored font. The screen opens with a loading dialog and reads the font on a
 * background thread. That thread picks an install strategy from the configured install mode and
 * posts message 1 to FontLoadHandler. On the main thread the handler closes the dialog and fills
 * the container with sample lines drawn in the font's typeface. The font and fontRenderer fields
 * are written by that thread and read by the click handlers, so apply, edit, share and delete all
 * return early until font is set.
 */
package com.callenia.xmr.font.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.actions.FontInstallWatcher;
import com.callenia.xmr.font.actions.FontPackExporter;
import com.callenia.xmr.font.actions.InstallHandler;
import com.callenia.xmr.font.actions.PullInstaller;
import com.callenia.xmr.font.actions.StandardInstaller;
import com.callenia.xmr.font.actions.ThemeExporter;
import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.ui.widget.ActionBar;
import com.callenia.xmr.font.util.ActivationTracker;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.util.FontLauncher;
import com.callenia.xmr.font.view.dialog.LoadingDialog;
import com.callenia.xmr.font.view.dialog.MessageDialog;
import com.draveto.module.smartapp.app.QXActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFontPreviewActivity extends QXActivity implements View.OnClickListener {
    private static final String TAG = LocalFontPreviewActivity.class.getSimpleName();

    /**
     * Application context taken in onCreate; used for the tracker, the info TextViews, their text
     * color and font deletion.
     */
    private Context context;

    /**
     * Null until the loader thread finishes; every method that uses it checks for null first.
     */
    private ApkFontEntry font;
    /**
     * Starts as a plain InstallHandler so onDestroy can call stop() even when the screen closes
     * before loading replaces it with a mode-specific subclass.
     */
    private InstallHandler fontRenderer = new InstallHandler();
    private LoadingDialog loadingDialog;
    private ImageButton moreButton;
    private LinearLayout fontInfoContainer;
    private PopupWindow popupMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // Registers this screen under its simple class name; onDestroy removes the same entry, so
        // the two calls stay paired.
        ActivationTracker.getInstance(context).addEntry(TAG);
        setContentView(2131427361);
        Intent intent = getIntent();
        // Finishing here skips initViews, so no dialog is shown and no load starts; onDestroy
        // still runs with the default fontRenderer and a null loadingDialog.
        if (intent == null) {
            finish();
            return;
        }
        initViews();
        getAdManager().showBanner("ad_banner_local_preview", (ViewGroup) findViewById(2131230826));
        // The path extra is passed as is, null included, to the ApkFontEntry constructor on the
        // loader thread.
        loadFont(intent.getStringExtra("extra_font_data"));
    }

    private void initViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The same exit animation pair is used by the back key and after delete.
                overridePendingTransition(2130771997, 2130772007);
            }
        });

        // addButton returns the created button, which is kept so the popup can anchor under it.
        moreButton = actionBar.addButton(2131165409, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(moreButton);
            }
        });

        fontInfoContainer = (LinearLayout) findViewById(2131231023);
        // The apply button is visible only when the library's ROM check matches one of the two
        // ROMs tested; elsewhere it stays GONE but keeps its listener.
        if (com.blankj.utilcode.util.RomUtils.isVivo() || com.blankj.utilcode.util.RomUtils.isHuawei()) {
            findViewById(2131230879).setVisibility(View.VISIBLE);
        } else {
            findViewById(2131230879).setVisibility(View.GONE);
        }
        findViewById(2131230879).setOnClickListener(this);
        findViewById(2131230863).setOnClickListener(this);
        // Dismissed only by FontLoadHandler on message 1 or in onDestroy.
        loadingDialog = new LoadingDialog(this, 2131689645);
        loadingDialog.show();
    }

    private void showMoreMenu(View v) {
        // Built on the first tap only; later taps reuse the same window and listeners, and
        // setOutsideTouchable lets an outside touch close it.
        if (popupMenu == null) {
            popupMenu = new PopupWindow(this);

            View popupLayout = LayoutInflater.from(this).inflate(2131427394, null, false);
            View share = popupLayout.findViewById(2131231265);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each item closes the popup before acting, so the chooser or the confirm
                    // dialog opens without the menu still showing.
                    popupMenu.dismiss();
                    shareFont();
                }
            });
            View del = popupLayout.findViewById(2131230952);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.dismiss();
                    showDeleteConfirm();
                }
            });
            popupMenu.setContentView(popupLayout);
            popupMenu.setOutsideTouchable(true);
        }

        popupMenu.showAsDropDown(v);
    }

    private void shareFont() {
        if (font == null) {
            return;
        }
        String path = font.getPreferredPath();
        // A null or empty preferred path ends sharing silently.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths the
        // "<package>.fileprovider" authority is configured for.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("font/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Two explicit intents for fixed share activities of two other apps are placed first in
        // the chooser through EXTRA_INITIAL_INTENTS. They carry the same type, stream and grants
        // as the main intent.
        List<Intent> targetIntents = new ArrayList<>();

        ComponentName weChatShare = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        ComponentName qqShare = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        Intent weChatIntent = new Intent();
        weChatIntent.setComponent(weChatShare);
        weChatIntent.setAction(Intent.ACTION_SEND);
        weChatIntent.setType("font/*");
        weChatIntent.putExtra(Intent.EXTRA_STREAM, uri);
        weChatIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent qqIntent = new Intent();
        qqIntent.setComponent(qqShare);
        qqIntent.setAction(Intent.ACTION_SEND);
        qqIntent.setType("font/*");
        qqIntent.putExtra(Intent.EXTRA_STREAM, uri);
        qqIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        targetIntents.add(weChatIntent);
        targetIntents.add(qqIntent);

        Intent chooser = Intent.createChooser(shareIntent, getString(2131689764));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
        startActivity(chooser);
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the main looper and may touch views; any what other than 1 is ignored.
     */
    class FontLoadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 加载成功
                    loadingDialog.dismiss();
                    refreshFontInfo();
                    break;
            }
        }
    }

    final FontLoadHandler handler = new FontLoadHandler();

    private void addStringInfo(int resId, int fontSize, int topMargin, Typeface t) {
        addInfoView(getString(resId), fontSize, topMargin, t);
    }

    /**
     * Appends one wrap-content TextView. setTextSize takes sp, while topMargin is raw pixels; e.g.
     * addStringInfo(R.string.app_name, 36, 30, t) adds the app name at 36sp with a 30px gap above.
     */
    private void addInfoView(String font, int fontSize, int topMargin, Typeface t) {
        TextView info = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        info.setLayoutParams(params);
        info.setText(font);
        info.setTextSize(fontSize);
        info.setTypeface(t);
        info.setTextColor(context.getResources().getColor(2131034176));
        fontInfoContainer.addView(info);
    }

    /**
     * Runs at background priority: it loads the entry's info, picks the installer, checks install
     * state, and only then publishes font and posts message 1. Because of that order, the null
     * checks on font also hold off use of an installer that has not yet checked.
     */
    private void loadFont(final String fontPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ApkFontEntry newFont = new ApkFontEntry(fontPath);
                newFont.loadInfo();
                // Modes 1 to 5 map to the five strategies; any other value, e.g. 0 or 6, falls
                // back to StandardInstaller like mode 1.
                switch (FontLauncher.getFontInstallMode(context)) {
                    case 1:
                        fontRenderer = new StandardInstaller(LocalFontPreviewActivity.this, newFont);
                        break;
                    case 2:
                        fontRenderer = new FontInstallWatcher(LocalFontPreviewActivity.this, newFont);
                        break;
                    case 3:
                        fontRenderer = new PullInstaller(LocalFontPreviewActivity.this, newFont);
                        break;
                    case 4:
                        fontRenderer = new ThemeExporter(LocalFontPreviewActivity.this, newFont);
                        break;
                    case 5:
                        fontRenderer = new FontPackExporter(LocalFontPreviewActivity.this, newFont);
                        break;
                    default:
                        fontRenderer = new StandardInstaller(LocalFontPreviewActivity.this, newFont);
                        break;
                }
                fontRenderer.checkInstalled();
                font = newFont;
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Clears the container first so repeated calls don't stack lines, then sets the title to the
     * label and adds six lines at 18, 36, 18, 24, 18 and 18 sp.
     */
    private void refreshFontInfo() {
        if (font != null) {
            ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
            actionBar.titleView.setText(font.label);

            Typeface t = font.loadTypeface();
            fontInfoContainer.removeAllViews();
            addStringInfo(2131689641, 18, 0, t);
            addStringInfo(R.string.app_name, 36, 30, t);
            addStringInfo(2131689640, 18, 10, t);
            addStringInfo(2131689642, 24, 30, t);
            addStringInfo(2131689638, 18, 20, t);
            addStringInfo(2131689639, 18, 20, t);
        }
    }

    protected void onDestroy() {
        // fontRenderer is only ever assigned non-null objects, so this call needs no null check.
        fontRenderer.stop();
        // Closed with the screen; a load that ends later finds it closed already.
        AppUtils.dismissSafely(loadingDialog);
        super.onDestroy();
        // The tracker entry is removed after super.onDestroy, through the context kept in
        // onCreate.
        ActivationTracker.getInstance(context).removeEntry(TAG);
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(2130771997, 2130772007);
    }

    @Override
    public void onClick(View v) {
        if (font == null) {
            return;
        }
        // The first id is the apply button whose visibility initViews sets, and it starts the
        // installer. The second opens EditTextActivity with the font path under "EXTRA_TTF_PATH".
        switch (v.getId()) {
            case 2131230879:
                if (fontRenderer != null) {
                    fontRenderer.start();
                }
                break;
            case 2131230863:
                String ttf = font.getPreferredPath();
                Intent intent = new Intent(LocalFontPreviewActivity.this, EditTextActivity.class);
                intent.putExtra("EXTRA_TTF_PATH", ttf);
                startActivity(intent);
                overridePendingTransition(2130771998, 2130772006);
                break;
            default:
                break;
        }
    }

    /**
     * Only reachable from the popup menu; like share, it does nothing until loading has set the
     * font.
     */
    private void showDeleteConfirm() {
        if (font == null) {
            return;
        }
        // The message comes from AppUtils, built from a string resource, a color resource and the
        // font label.
        final MessageDialog dialog = new MessageDialog(LocalFontPreviewActivity.this,
                AppUtils.getColoredString(context, 2131689543, 2131034224, font.label));
        dialog.confirmButton.setText(2131689572);
        dialog.confirmButton.setBackgroundResource(2131165472);
        dialog.cancelButton.setText(2131689554);
        dialog.cancelButton.setBackgroundResource(2131165470);
        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Deletion runs on the main thread; the screen then closes with the usual exit
                // animation.
                font.delete(context);
                finish();
                overridePendingTransition(2130771997, 2130772007);
            }
        });
        // setCancelable(false) blocks outside-touch cancel. The key listener then lets only the
        // back key dismiss; other keys return false and pass on.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The dialog is not shown if the activity is already finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}

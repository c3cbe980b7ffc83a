/*
 * Shows a preview of a backed-up font and lets the user delete it or copy it back over system font
 * files through a root shell. onCreate builds a BackupFontEntry from the "extra_font_data" intent
 * extra and loads it. setupViews then fills the preview list in that font. The restore button
 * opens a checkbox dialog whose toggles write restoreLatinFont and restoreFallbackFont; confirming
 * starts FontRestoreTask, which reads those flags on a background thread. fontTask doubles as a
 * busy flag: onClick ignores both buttons while it is non-null, and onPostExecute clears it.
 */
package com.callenia.xmr.font.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.entry.BackupFontEntry;
import com.callenia.xmr.font.prefs2.PrefsHelper;
import com.callenia.xmr.font.shell.RootShell;
import com.callenia.xmr.font.ui.widget.ActionBar;
import com.callenia.xmr.font.util.ActivationTracker;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.view.dialog.CheckboxDialog;
import com.callenia.xmr.font.view.dialog.LoadingDialog;
import com.callenia.xmr.font.view.dialog.MessageDialog;
import com.callenia.xmr.font.view.dialog.RootGuideDialog;
import com.draveto.module.smartapp.app.QXActivity;

import java.io.File;

public class BackupFontPreviewActivity extends QXActivity implements View.OnClickListener
{
	private final static String tag = BackupFontPreviewActivity.class.getSimpleName();

	private Context context;
	private BackupFontEntry fontData;
	/**
	 * Both restore parts start selected; the checkbox dialog shows and edits these flags, and
	 * FontRestoreTask reads them when it runs.
	 */
	private boolean restoreLatinFont = true;
	private boolean restoreFallbackFont = true;
	/**
	 * Non-null from the moment a restore starts until onPostExecute finishes.
	 */
	private FontRestoreTask fontTask = null;
	private LinearLayout previewContainer;

	private void setupViews()
	{
		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(2130771997, 2130772007);
			}
		});
		actionBar.titleView.setText(fontData.label);

		previewContainer = (LinearLayout) findViewById(2131231023);
		// Emptied first so the container holds only the lines added below.
		previewContainer.removeAllViews();

		// The typeface is loaded once and shared by every preview line; each call gives text size
		// then top margin, e.g. the app name at 36 with a 30 margin.
		Typeface fontPreview = fontData.loadTypeface();
		addResourceText(2131689641, 18, 0, fontPreview);
		addTextView(getString(R.string.app_name), 36, 30, fontPreview);
		addResourceText(2131689640, 18, 10, fontPreview);
		addResourceText(2131689642, 24, 30, fontPreview);
		addResourceText(2131689638, 18, 20, fontPreview);
		addResourceText(2131689639, 18, 20, fontPreview);

		findViewById(2131230867).setOnClickListener(this);
		findViewById(2131230879).setOnClickListener(this);
	}

	private void addResourceText(int strId, int textSize, int marginTop, Typeface typeface)
	{
		addTextView(getString(strId), textSize, marginTop, typeface);
	}

	/**
	 * textSize goes to TextView.setTextSize, so it is in scaled pixels, while marginTop is a raw
	 * pixel margin.
	 */
	private void addTextView(String text, int textSize, int marginTop, Typeface typeface)
	{
		TextView label = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = marginTop;
		label.setLayoutParams(params);
		label.setText(text);
		label.setTextSize(textSize);
		label.setTypeface(typeface);
		label.setTextColor(context.getResources().getColor(2131034176));
		previewContainer.addView(label);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(2130771997, 2130772007);
	}

	@Override
	public void onClick(View v)
	{
		// While a restore is running, both buttons do nothing, so a second task or a delete can't
		// start during the copies.
		if(fontTask != null)
			return;
		switch(v.getId())
		{
			case 2131230867:
			{
				// Deleting asks first; only confirm calls fontData.delete and closes the screen,
				// while cancel and the back key just dismiss the dialog.
				final MessageDialog dialog = new MessageDialog(this,
					AppUtils.getColoredString(context, 2131689543, 2131034224, fontData.label));
				dialog.confirmButton.setText(2131689572);
				dialog.confirmButton.setBackgroundResource(2131165472);
				dialog.cancelButton.setText(2131689554);
				dialog.cancelButton.setBackgroundResource(2131165470);
				dialog.cancelButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				dialog.confirmButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						fontData.delete(context);
						finish();
					}
				});
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if(keyCode == KeyEvent.KEYCODE_BACK)
						{
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});
				if(!isFinishing())
					dialog.show();
			}
			break;
			case 2131230879:
			{
				final CheckboxDialog dialog = new CheckboxDialog(this, 2131689627);
				dialog.addCheckbox(2131689635, restoreLatinFont, new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						restoreLatinFont = isChecked;
					}
				});
				dialog.addCheckbox(2131689634, restoreFallbackFont, new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						restoreFallbackFont = isChecked;
					}
				});
				dialog.getConfirmButton().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// With both boxes cleared there is nothing to restore, so a toast is shown
						// and the dialog stays open.
						if(!restoreFallbackFont && !restoreLatinFont)
						{
							AppUtils.showToast(context, 2131689535);
							return;
						}
						// fontTask is set before execute so onClick is blocked as soon as the task
						// exists.
						fontTask = new FontRestoreTask();
						fontTask.execute();
						dialog.dismiss();
					}
				});
				if(!isFinishing())
					dialog.show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		ActivationTracker.getInstance(context).addEntry(tag);
		setContentView(2131427356);
		Intent intent = getIntent();
		if(intent == null)
		{
			finish();
			return;
		}
		// load() must run before setupViews, which reads label and loadTypeface from the entry.
		fontData = new BackupFontEntry(intent.getStringExtra("extra_font_data"));
		fontData.load();
		setupViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Paired with the addEntry call in onCreate under the same tag.
		ActivationTracker.getInstance(context).removeEntry(tag);
	}

	/**
	 * Runs the restore off the UI thread. onPreExecute shows a loading dialog, doInBackground
	 * returns 0 once it has gone through the copies or 10 when root is not available, and
	 * onPostExecute maps those codes to the reboot or root-help dialog.
	 */
	private class FontRestoreTask extends AsyncTask<Integer, Integer, Integer>
	{
		private LoadingDialog progressDialog;

		/**
		 * Replaces dest with src through the root shell: the old file is deleted, src copied, and
		 * mode set to 644 (owner read-write, others read). The last number passed to the delete
		 * and copy calls is the file length divided by 100, e.g. 2000 for a 200000-byte file. The
		 * return value is false on every path, and callers do not check it.
		 */
		private boolean copyFontFile(String src, String dest)
		{
			// A null or missing source skips the file, so optional backup parts that were never
			// saved are passed over.
			if(src == null || !new File(src).exists())
				return false;
			File fDst = new File(dest);
			if(fDst.exists())
			{
				try
				{
					// An existing dest is resolved to its canonical path so the target of a link
					// is replaced; if resolving fails, the given path is used.
					dest = fDst.getCanonicalPath();
				}
				catch(Exception e)
				{
				}
			}
			RootShell.deleteFile(dest, false, new File(dest).length() / 100);
			RootShell.copyFile(src, dest, false, false, new File(src).length() / 100);
			RootShell.runCommand("chmod 644 '" + dest + "'", 2000);
			return false;
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			// 10 is the code onPostExecute turns into the root-help dialog.
			if(!RootShell.isRootAvailable())
				return 10;

			// Remounted read-write so the copies into /system below can write there.
			RootShell.remount("/system/fonts/", "RW");

			if(restoreFallbackFont)
			{
				// The fallback font goes to different targets. On one manufacturer it overwrites
				// two system font files. Where fallback_fonts.xml exists and the backup has its
				// own xml, the font is written as whatsfont.ttf together with that xml. Otherwise
				// it replaces DroidSansFallback.ttf alone.
				if(AppUtils.isManufacturer("vivo"))
				{
					copyFontFile(fontData.zhPath, "/system/fonts/DroidSansFallback.ttf");
					copyFontFile(fontData.zhPath, "/system/fonts/NanumGothic.ttf");
				}
				else if(RootShell.exists("/system/etc/fallback_fonts.xml")
					&& (fontData.etcPath != null) && new File(fontData.etcPath).exists())
				{
					// if fallback_fonts.xml exists
					copyFontFile(fontData.zhPath, "/system/fonts/whatsfont.ttf");
					copyFontFile(fontData.etcPath, "/system/etc/fallback_fonts.xml");
				}
				else
				{
					copyFontFile(fontData.zhPath, "/system/fonts/DroidSansFallback.ttf");
				}
			}

			if(restoreLatinFont)
			{
				copyFontFile(fontData.enPath, "/system/fonts/DroidSans.ttf");
				// The condensed file is found by naming: /x/foo_en.ttf becomes /x/foo_rcr.ttf, and
				// if that file does not exist copyFontFile skips it.
				String latinCondensed = fontData.enPath.replace("en.ttf", "rcr.ttf");
				copyFontFile(latinCondensed, "/system/fonts/RobotoCondensed-Regular.ttf");
			}

			// 0 is returned whichever copies ran or were skipped.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// progressDialog was created in onPreExecute, so it exists here.
			progressDialog.dismiss();
			switch(result)
			{
				case 0:
				{
					showRebootDialog();
				}
				break;
				case 10:
				{
					showRootHelpDialog();
				}
				break;
			}
			// Cleared last, which lets onClick accept the delete and restore buttons again.
			fontTask = null;
		}

		private void showRebootDialog()
		{
			// Only the cancel button gets a listener here; it runs reboot through the root shell
			// with a 1000 timeout argument.
			final MessageDialog dialog = new MessageDialog(BackupFontPreviewActivity.this, 2131689622);
			dialog.setTitle(2131689549);
			dialog.cancelButton.setText(2131689618);
			dialog.confirmButton.setText(2131689617);
			dialog.cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					RootShell.runCommand("reboot", 1000);
					dialog.dismiss();
				}
			});
			if(!isFinishing())
				dialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new LoadingDialog(BackupFontPreviewActivity.this, 2131689637);
			progressDialog.show();
		}

		private void showRootHelpDialog()
		{
			final MessageDialog dialog = new MessageDialog(BackupFontPreviewActivity.this, 2131689749);
			dialog.setTitle(2131689571);
			dialog.cancelButton.setText(2131689550);
			dialog.confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.confirmButton.setText(2131689755);
			dialog.confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(BackupFontPreviewActivity.this, RootHelpActivity.class));
					overridePendingTransition(2130771998, 2130772006);
					dialog.dismiss();
				}
			});
			dialog.confirmButton.setText(2131689760);
			dialog.confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The confirm action tries the package stored in prefs under
					// "root_now_package" first. If it is not installed, it walks a fixed list of
					// package names in order and launches the first one installed. With none
					// installed it shows RootGuideDialog.
					dialog.dismiss();
					final String Delimiter = ";";
					String packageName = PrefsHelper.getString(
						BackupFontPreviewActivity.this, "root_now_package", "com.zhiqupk.root");
					if(AppUtils.isAppInstalled(context, packageName))
					{
						AppUtils.launchApp(context, packageName);
						return;
					}
					String rootPackages = "com.kingroot.RushRoot"
						+ Delimiter + "com.kingroot.kinguser"
						+ Delimiter + "com.zhiqupk.root"
						+ Delimiter + "com.qihoo.permroot"
						+ Delimiter + "com.baidu.easyroot";
					String[] apps = rootPackages.split(Delimiter);
					for(String app : apps)
					{
						if(TextUtils.isEmpty(app))
							continue;
						if(AppUtils.isAppInstalled(context, app))
						{
							AppUtils.launchApp(context, app);
							return;
						}
					}
					new RootGuideDialog(BackupFontPreviewActivity.this).show();
				}
			});
			if(!isFinishing())
				dialog.show();
		}
	}
}

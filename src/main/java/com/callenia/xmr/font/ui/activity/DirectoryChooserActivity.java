/*
 * Lets the user browse folders under a storage root and returns the chosen folder path to the
 * caller as the "extra_directory" extra with RESULT_OK. currentPath and rootPath always end with
 * "/", so child paths are built by appending a name plus "/", and the up button stops at rootPath.
 * initDirectories gathers the writable storage roots once; with more than one, a picker button is
 * added and the picker opens at start. refreshList rebuilds the adapter from the subfolders of
 * currentPath, sorted by locale-aware name order.
 */
package com.callenia.xmr.font.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.entry.TrackedName;
import com.callenia.xmr.font.ui.widget.ActionBar;
import com.callenia.xmr.font.util.ActivationTracker;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.view.dialog.StorageRootDialog;
import com.draveto.module.smartapp.app.QXActivity;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DirectoryChooserActivity extends QXActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private final static String tag = DirectoryChooserActivity.class.getSimpleName();

	private Context context;
	private FontItemAdapter directoryAdapter;
	private TextView pathView;
	private ArrayList<String> storageRoots = new ArrayList<>();
	private String currentPath, rootPath;
	private ListView listView;

	/**
	 * Collator uses the default locale, so names sort by that language's rules rather than by raw
	 * char codes.
	 */
	private final Comparator<TrackedName> nameComparator = new Comparator<TrackedName>()
	{
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(TrackedName object1, TrackedName object2)
		{
			return collator.compare(object1.label, object2.label);
		}
	};

	private void initDirectories()
	{
		directoryAdapter = new FontItemAdapter(context);
		directoryAdapter.setOnItemClickListener(new FontItemAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				TrackedName selectedDir = directoryAdapter.getFontAt(position);
				// The adapter's own item callback returns the tapped subfolder as the result,
				// ending with "/".
				returnDirectory(currentPath + selectedDir.label + "/");
			}
		});

		// Starts at primary external storage with a trailing "/"; the same path becomes rootPath,
		// the limit for the up button.
		currentPath = Environment.getExternalStorageDirectory().getPath();
		if(!currentPath.endsWith("/"))
			currentPath += "/";
		rootPath = currentPath;

		// Only writable roots are kept; their count decides whether the picker button and the
		// start-up picker appear.
		ArrayList<String> storages = AppUtils.getStoragePaths(context);
		for(String storage : storages)
		{
			File testFile = new File(storage);
			boolean accessible = testFile.canWrite();
			if(accessible)
				storageRoots.add(storage);
		}
	}

	private void setupViews()
	{
		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
		// Back button
		actionBar.backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(2130771997, 2130772007);
			}
		});
		// Storage picker
		if(storageRoots.size() > 1)
		{
			actionBar.addButton(2131165377, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showRootPicker();
				}
			});
		}
		// Go up button
		actionBar.addButton(2131165364, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Up stops at rootPath. From /sdcard/a/b/, getParent gives /sdcard/a, which gets
				// its "/" back.
				if(!currentPath.equals(rootPath))
				{
					String parent = new File(currentPath).getParent();
					currentPath = parent;
					if(!currentPath.endsWith("/"))
						currentPath = currentPath + "/";
					refreshList();
				}
				else
				{
					AppUtils.showToast(context, 2131689589);
				}
			}
		});
		// New folder button
		actionBar.addButton(2131165376, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Dialog dialog = new NewFolderDialog(DirectoryChooserActivity.this);
				if(!isFinishing())
					dialog.show();
			}
		});

		findViewById(2131230879).setOnClickListener(this);
		listView = (ListView) findViewById(android.R.id.list);
		View emptyView = findViewById(2131231088);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(directoryAdapter);
		pathView = (TextView) findViewById(2131230941);
	}

	/**
	 * The caller reads the path from "extra_directory"; it ends with "/" for both the select
	 * button and the adapter callback.
	 */
	private void returnDirectory(String path)
	{
		Intent intent = new Intent();
		intent.putExtra("extra_directory", path);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(2130771997, 2130772007);
	}

	private void showRootPicker()
	{
		final StorageRootDialog dialog = new StorageRootDialog(this, 2131689587);
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button's tag carries the storage path; choosing it resets both root and
				// current path, so up now stops at the new root.
				rootPath = (String) v.getTag();
				if(!rootPath.endsWith("/"))
					rootPath += "/";
				currentPath = rootPath;
				dialog.dismiss();
				refreshList();
			}
		};
		for(String storageRoot : storageRoots)
		{
			View btn = dialog.addButton(storageRoot, listener);
			btn.setTag(storageRoot);
		}
		dialog.show();
	}

	private void refreshList()
	{
		ArrayList<TrackedName> fontItems = new ArrayList<>();
		// Unmounted storage shows a different empty message and disables the button that returns
		// currentPath.
		String status = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(status))
		{
			((TextView) findViewById(2131231088)).setText(2131689581);
			findViewById(2131230879).setEnabled(true);
			File root = new File(currentPath);
			File[] files = null;
			try
			{
				// listFiles gives null for a folder it can't read; that and any exception both
				// leave the list empty.
				files = root.listFiles();
			}
			catch(Exception e)
			{
			}
			if((files != null) && (files.length > 0))
			{
				for(File file : files)
				{
					// Only folders are listed; files are left out since only a directory can be
					// chosen.
					if(file.isDirectory())
					{
						TrackedName item = new TrackedName();
						item.label = file.getName();
						fontItems.add(item);
					}
				}
			}
		}
		else
		{
			((TextView) findViewById(2131231088)).setText(2131689556);
			findViewById(2131230879).setEnabled(false);
		}
		// The path and the adapter are updated in both branches, so an unmounted state shows an
		// empty list at the current path.
		pathView.setText(currentPath);
		Collections.sort(fontItems, nameComparator);
		directoryAdapter.setItems(fontItems);
		directoryAdapter.notifyDataSetChanged();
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
		if(v == null)
			return;
		switch(v.getId())
		{
			case 2131230879:
			{
				returnDirectory(currentPath);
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
		setContentView(2131427357);
		initDirectories();
		setupViews();
		refreshList();
		// With several writable roots the picker opens at once, over a list that refreshList has
		// already filled for primary storage.
		if(storageRoots.size() > 1)
			showRootPicker();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivationTracker.getInstance(context).removeEntry(tag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		TrackedName trackedName = directoryAdapter.getFontAt(position);
		// Descends into the tapped folder and keeps the trailing "/" on currentPath.
		currentPath += trackedName.label + "/";
		refreshList();
	}

	/**
	 * Makes a folder named by the typed text inside currentPath, then refreshes the list so it
	 * appears. Empty input leaves the dialog open. mkdir makes only one level and returns false if
	 * the folder already exists, which shows the failure toast.
	 */
	private class NewFolderDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnKeyListener
	{
		private EditText nameInput;

		public NewFolderDialog(Context context)
		{
			super(context, 2131755248);
			setContentView(2131427395);
			setCancelable(false);
			setCanceledOnTouchOutside(true);
			setOnKeyListener(this);
			nameInput = (EditText) findViewById(2131231021);
			nameInput.requestFocus();
			findViewById(2131230867).setOnClickListener(this);
			findViewById(2131230879).setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			if(v == null) return;
			switch(v.getId())
			{
				case 2131230879:
				{
					dismiss();
				}
				break;
				case 2131230867:
				{
					String folderName = nameInput.getText().toString();
					if(TextUtils.isEmpty(folderName))
						break;
					boolean result = new File(currentPath + folderName).mkdir();
					if(result)
						AppUtils.showToast(context, 2131689584);
					else
						AppUtils.showToast(context, 2131689582);
					dismiss();
					refreshList();
				}
				break;
			}
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			// Back's other events are consumed, so back dismisses once on release; other keys go
			// on to the name field.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP)
				return true;
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				dismiss();
				return true;
			}
			return false;
		}
	}
}

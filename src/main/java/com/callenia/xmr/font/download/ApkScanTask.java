/*
 * Scans the local font folder on a background thread for files ending in .apk and reports each one
 * whose ApkFontEntry.loadInfo succeeds through ApkScanCallback. The callback gets onStart first
 * and then one onFinished: 9 when external storage is not mounted, 2 when cancelled, and otherwise
 * 0, which includes the case where the folder can't be listed.
 */
package com.callenia.xmr.font.download;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.collector.LocalFontCollector;

import java.io.File;

public class ApkScanTask extends Thread {

	private static final String TAG = ApkScanTask.class.getSimpleName();
	private final Context context;

	private ApkScanCallback callback = null;

	public ApkScanTask(Context context, ApkScanCallback callback) {

		super();

		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {

		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		this.callback.onStart();

		// 检查挂载状态
		String mountState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(mountState)) {
			this.callback
					.onFinished(9);
			return;
		}

		String fontFolder = LocalFontCollector.getLocalFontDir(this.context);

		File searchDir = new File(fontFolder);
		File[] filesList = searchDir.listFiles();

		if (filesList == null) {
			this.callback.onFinished(0);
			return;
		}

		for (File file : filesList) {
			// Cancellation is checked once per directory entry, so a scan stops between files and
			// never while loadInfo is running.
			if (this.callback.isCancelled()) {
				this.callback
						.onFinished(2);
				return;
			}

			// The extension check ignores case, and subdirectories are not searched.
			if (file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
				ApkFontEntry fontItem = new ApkFontEntry(file.getPath());
				if (fontItem.loadInfo()) {
					this.callback.onApkFound(fontItem);
				}
			}
		}

		this.callback.onFinished(0);
	}

	public interface ApkScanCallback {

		void onStart();

		boolean isCancelled();

		void onApkFound(ApkFontEntry entry);

		void onFinished(int resultCode);

	}
}

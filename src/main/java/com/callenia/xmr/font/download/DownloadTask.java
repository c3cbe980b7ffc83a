/*
 * Downloads one DownloadEntry to its path on a background thread and resumes a partial temp file
 * when it can. It writes the expected size and the entry's info to record files, streams the body
 * into the temp file starting at the resume offset, and renames the temp file to the target only
 * on success. DownloadCallback sees onStart, onConnected once connected, throttled onProgress
 * calls and then onFinished; isCancelled is polled after each chunk.
 */
package com.callenia.xmr.font.download;

import android.content.Context;
import android.os.Process;

import com.callenia.xmr.font.service.DownloadEntry;
import com.callenia.xmr.font.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 后台下载线程
 */
public class DownloadTask extends Thread {

	private final Context context;
	private final DownloadCallback callback;
	private final DownloadEntry entry;

	/**
	 * Taken from the static counter, which starts at 1 and rises with each construction. The
	 * callbacks below use entry.taskId, not this value.
	 */
	private final int taskId;
	private static int nextId = 1;

	public DownloadTask(Context context, DownloadEntry entry,
			DownloadCallback callback) {
		super();

		this.taskId = DownloadTask.nextId++;

		this.context = context;
		this.entry = entry;
		this.callback = callback;
	}

	public int getTaskId() {
		return taskId;
	}

	@Override
	public void run() {
		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		if (this.callback == null) {
			return;
		}
		this.callback.onStart(entry.taskId);

		File targetFile = new File(entry.path);
		File targetDir = targetFile.getParentFile();
		if (!targetDir.exists()) {
			if (!targetDir.mkdirs()) {
				this.callback.onFinished(entry.taskId, 8);
				return;
			}
		}

		URL url = null;
		try {
			url = new URL(entry.url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.callback.onFinished(entry.taskId, 6);
			return;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			this.callback.onFinished(entry.taskId, 7);
			return;
		}

		// Stored in the size record and compared on the next run to decide whether the temp file
		// belongs to the same remote file.
		long targetFileSize = AppUtils.getTargetFileSize(this.context, this.entry.url);

		String tempFilename = this.entry.getTempFilename();
		File tempFile = new File(tempFilename);

		long downloadedSize = 0;
		if (tempFile.exists()) {

			Long sizeRecordd = (Long) AppUtils.readObject(this.entry.getSizeRecordFile());

			// Resumes only when a size record exists, is not -1 and equals the current target
			// size. For example, a record of 500000 with a target of 500000 resumes from the temp
			// file's length, while a record of 480000 deletes the temp file and starts at 0.
			if (sizeRecordd != null && -1 != sizeRecordd
					&& sizeRecordd == targetFileSize) {
				downloadedSize = tempFile.length();
				// 文件没对上，尺寸也没对上，删除掉
			} else {
				tempFile.delete();
			}
		}

		// Written before connecting, so a failed or cancelled run still leaves the records that
		// let the next run resume.
		AppUtils.writeObject(this.entry.getSizeRecordFile(), targetFileSize);
		AppUtils.writeObject(this.entry.getInfoFile(), this.entry.info);

		// 续传已下载的部分
		if (downloadedSize > 0) {
			connection.setRequestProperty("User-Agent", "NetFox");
			connection.setRequestProperty("RANGE", "bytes=" + downloadedSize
					+ "-");
		}

		connection.setRequestProperty("Keep-Alive", "300");
		connection.setRequestProperty("Connection", "keep-alive");
		connection.setConnectTimeout(1000 * 20);
		connection.setReadTimeout(1000 * 20);

		try {
			connection.connect();
		} catch (Exception e) {
			this.callback.onFinished(entry.taskId, 4);
			return;
		}

		this.callback.onConnected(entry.taskId);
		// A fallback total of 1 MiB used for progress when the server sends no Content-Length.
		long totalSize = 1024 * 1024;
		int resultCode = 0;

		InputStream inputStream = null;
		RandomAccessFile fileOutputStream = null;
		try {
			inputStream = connection.getInputStream();
			// A server that ignores the range sends the whole file, which is written from the start.
			if (downloadedSize > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloadedSize = 0;
			}
			fileOutputStream = new RandomAccessFile(tempFile, "rw");
			fileOutputStream.seek(downloadedSize);
			int contentLength = connection.getContentLength();

			if (contentLength > 0) {
				// Content-Length covers only the requested range, so the resume offset is added:
				// 300000 bytes already on disk plus 700000 sent gives 1000000.
				totalSize = downloadedSize + contentLength;
			}

			byte[] buf = new byte[4096];
			int length = 0;

			long lastTime = System.currentTimeMillis();

			while (true) {

				length = inputStream.read(buf);

				if (length <= 0) {
					break;
				}

				fileOutputStream.write(buf, 0, length);
				downloadedSize += length;

				long newTime = System.currentTimeMillis();

				// onProgress fires at most once per second inside the loop, and once more after a
				// normal end or a cancel so the last count is reported.
				if (newTime - lastTime > 1000) {
					lastTime = newTime;

					this.callback.onProgress(this.entry.taskId, downloadedSize,
							totalSize);
				}

				// 取消线程
				if (this.callback.isCancelled(this.entry.taskId)) {
					resultCode = 2;
					break;
				}
			}
			this.callback.onProgress(this.entry.taskId, downloadedSize,
					totalSize);

		} catch (IOException e) {
			e.printStackTrace();
			resultCode = 8;
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fileOutputStream != null) {
			try {
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		connection.disconnect();

		AppUtils.releaseFile(tempFilename);

		// Only a complete download is moved into place. On cancel (2) or error (8), the temp file
		// and both records stay for a later resume.
		if (resultCode == 0) {
			tempFile.renameTo(targetFile);
			// 删除缓存文件
			new File(this.entry.getInfoFile()).delete();
			new File(this.entry.getSizeRecordFile()).delete();
		}

		// 操作完毕
		this.callback
				.onFinished(this.entry.taskId, resultCode);
	}

	public interface DownloadCallback {
		void onStart(int downloadId);

		void onConnected(int downloadId);

		void onProgress(int downloadId, long bytesReceived, long totalBytes);

		boolean isCancelled(int downloadId);

		void onFinished(int downloadId, int result);
	}
}

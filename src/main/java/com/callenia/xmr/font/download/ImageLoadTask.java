/*
 * Runs a worker loop that takes image URLs from ImageCallback.nextUrl and hands each decoded
 * Drawable to onImageLoaded. Each URL is looked up first among the bundled assets under
 * cache/images, then in the external cache directory. Only after that is it downloaded into a .tmp
 * file, which is renamed into the cache when complete. A failure for one URL is skipped without
 * any callback. The loop ends with onFinished 0 when nextUrl returns null, or 2 once the cancelled
 * field is set.
 */
package com.callenia.xmr.font.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

import com.callenia.xmr.font.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片加载线程，这个线程会执行一个循环，需要指定回调以找到
 */
public class ImageLoadTask extends Thread {

	private final Context context;
	private final ImageCallback callback;

	private String url;
	/**
	 * This flag is visible to the package and is checked only after each nextUrl call. Setting it
	 * stops the loop before the next URL is processed, not during a download.
	 */
	boolean cancelled = false;

	public ImageLoadTask(Context context, ImageCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();

		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if (this.callback == null) {
			return;
		}
		while (true) {
			this.url = this.callback.nextUrl(this);
			if (this.url == null) {
				callback.onFinished(this, 0);
				return;
			}
			if (this.cancelled) break;

			// 检查内置图片
			InputStream is = null;
			// Both lookups use the same AppUtils.toCacheFileName name, so a bundled asset must
			// carry the name the cache would give that URL.
			try {
				is = context.getAssets().open(
						"cache/images/"
								+ AppUtils.toCacheFileName(this.url));
				if(is != null) {
					Drawable drawable = Drawable.createFromStream(is, null);
					is.close();
					if(drawable != null) {
						callback.onImageLoaded(this.url, drawable);
						continue;
					}
				}
			} catch (Exception e) {
			}
			
			
			// 缓存文件路径
			String imagePath = context.getExternalCacheDir().getPath()
					+ "/typefacelab/fonts/cache/images/"
					+ AppUtils.toCacheFileName(this.url);

			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				Drawable drawable = Drawable.createFromPath(imagePath);
				if (drawable != null) {
					callback.onImageLoaded(this.url, drawable);
					continue;
				}
			}

			File imageDir = imageFile.getParentFile();
			if (!imageDir.exists()) {
				if (!imageDir.mkdirs()) {
					continue;
				}
			}
			URL imageUrl = null;
			try {
				imageUrl = new URL(this.url);
			} catch (MalformedURLException e) {
				continue;
			}

			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) imageUrl.openConnection();
			} catch (IOException e) {
				continue;
			}

			String tempFilename = imagePath + ".tmp";
			File tempFile = new File(tempFilename);

			long downloadedSize = 0;
			// No size record is kept here, so any leftover .tmp file is resumed from its current
			// length.
			if (tempFile.exists()) {
				downloadedSize = tempFile.length();
			}

			// 续传已下载的部分
			if (downloadedSize > 0) {
				connection.setRequestProperty("User-Agent", "NetFox");
				connection.setRequestProperty("RANGE", "bytes="
						+ downloadedSize + "-");
			}

			connection.setRequestProperty("Keep-Alive", "300");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setConnectTimeout(1000 * 20);
			connection.setReadTimeout(1000 * 20);

			try {
				connection.connect();
			} catch (IOException e) {
				continue;
			}

			int resultCode = 0;

			InputStream inputStream = null;
			RandomAccessFile fileOutputStream = null;
			try {
				inputStream = connection.getInputStream();
				// A server that ignores the range sends the whole image, which is written from the
				// start.
				if (downloadedSize > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					downloadedSize = 0;
				}
				fileOutputStream = new RandomAccessFile(tempFile, "rw");
				fileOutputStream.seek(downloadedSize);
				byte[] buf = new byte[1024];
				int length = 0;
				while (true) {
					length = inputStream.read(buf);
					if (length <= 0)
						break;
					fileOutputStream.write(buf, 0, length);
					// 取消线程
					if (this.callback.isCancelled()) {
						resultCode = 2;
						break;
					}
				}
			} catch (Exception e) {
				resultCode = 8;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
					}
				}
				connection.disconnect();
			}

			// releaseFile runs only on success and before the rename. The image is then decoded
			// again from its final path before it is delivered.
			if (resultCode == 0) {
				AppUtils.releaseFile(tempFilename);
				tempFile.renameTo(imageFile);
				Drawable drawable = Drawable.createFromPath(imagePath);
				if (drawable != null) {
					callback.onImageLoaded(this.url, drawable);
				}
			}

		}

		// Reached only through the cancelled break above.
		callback.onFinished(this, 2);
	}

	public interface ImageCallback {
		String nextUrl(ImageLoadTask sender);

		void onImageLoaded(String url, Drawable drawable);

		boolean isCancelled();

		void onFinished(ImageLoadTask sender, int resultCode);
	}
}

/*
 * Posts a contact and a description as feedback through HttpClient.fetchResponse on a background
 * thread. The listener gets onSubmitStarted, then onResult with 0 if the call returned without
 * throwing or 1 if it threw. The response itself is not examined.
 */
package com.callenia.xmr.font.download;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.callenia.xmr.font.net.HttpClient;

import java.util.HashMap;

public class FeedbackSubmitTask extends Thread {

	private static final String TAG = FeedbackSubmitTask.class.getSimpleName();
	private final Context context;
	private FeedbackListener listener = null;
	private final String contact;
	private final String description;

	public FeedbackSubmitTask(final Context context,
			final FeedbackListener listener, final String contact,
			final String description) {
		super();
		this.context = context;
		this.listener = listener;
		this.description = description;
		this.contact = contact;
	}

	@Override
	public void run() {
		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		this.listener.onSubmitStarted();
		int resultCode = 0;
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("contact", contact);
		params.put("description", description);
		// Any exception, not only I/O errors, maps to result 1 and is logged under TAG.
		try {
			HttpClient.getInstance().fetchResponse(
					"http://api.typefacelab.example/feedback/add_feedback/", params);
		} catch (Exception e) {
			resultCode = 1;
			Log.e(TAG, "execute failed", e);
		}
		this.listener.onResult(resultCode);
	}

	public interface FeedbackListener {

		void onSubmitStarted();

		void onResult(int resultCode);
	}
}

/*
 * Posts the package name, contact and content as a form to the feedback endpoint from a new
 * background thread. The success flag is then posted to the callback on the main looper. AppConfig
 * must be initialised first, since the URL is built from its base address.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the user's feedback to the maker's server (AppConfig.baseUrl); the answer comes on the main thread. */
public class FeedbackHelper {
    public interface Callback {
        void onResult(boolean success);
    }

    public static void submit(Context context, String contact, String content, Callback callback) {
        final String packageName = context.getPackageName();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean success = false;
            Request request = new Request.Builder()
                    .url(AppConfig.getInstance().baseUrl + "api/feedback/add/")
                    .post(new FormBody.Builder()
                            .add("package_name", packageName)
                            .add("contact", contact)
                            .add("content", content).build())
                    .build();
            // try-with-resources closes the response; a non-2xx status counts as failure, and a
            // thrown exception is logged and also reported as failure.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                success = response.isSuccessful();
            } catch (Exception e) {
                Log.e("FeedbackHelper", "submit failed", e);
            }
            // Copied into a final local because the lambda posted below can only capture
            // effectively final values.
            final boolean result = success;
            main.post(() -> callback.onResult(result));
        }).start();
    }
}

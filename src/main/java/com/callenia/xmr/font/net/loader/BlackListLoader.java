package com.callenia.xmr.font.net.loader;

import android.content.Context;
import android.os.Handler;

import com.callenia.xmr.font.net.HttpClient;

import okhttp3.Request;
import okhttp3.Response;

/** Fetches the block list text off the main thread; the callback gets it, or null, on the main thread. */
public class BlackListLoader extends Thread {
    public interface Callback {
        void onLoaded(String result);
    }

    private final String url;
    private final Callback callback;
    private final Handler handler;

    public BlackListLoader(Context context, String url, Callback callback) {
        this.url = url;
        this.callback = callback;
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    public void run() {
        String text = null;
        // A plain GET on the shared client. Any failure or any answer other than 2xx leaves the
        // text null.
        try (Response response = HttpClient.getInstance().getClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                text = response.body().string();
            }
        } catch (Exception ignored) {
            // no list: only the built-in names are blocked
        }
        final String result = text;
        // Posted to the main looper, so the callback always runs on the UI thread, even when the
        // load failed.
        handler.post(() -> callback.onLoaded(result));
    }
}

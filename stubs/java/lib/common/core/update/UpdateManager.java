package lib.common.core.update;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lib.core.utils.config.ConfigUtils;

import org.json.JSONObject;

/**
 * Stand-in for the maker's update library (not available here). The check asks the maker's server
 * about this app and version: GET url?app_id=..&version_code=..; on 200 the reply's "config" object
 * becomes the remote config. The callback gets the HTTP status (-1 when the server can't be reached)
 * on the main thread.
 */
public class UpdateManager {
    public interface Callback {
        void onResult(int statusCode);
    }

    private final Context context;

    public UpdateManager(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static String getConfig(Context context, String key) {
        return ConfigUtils.getString(context, key);
    }

    public void update(String url, String appId, int versionCode, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int status = check(url, appId, versionCode);
            main.post(() -> callback.onResult(status));
        }).start();
    }

    private int check(String url, String appId, int versionCode) {
        try {
            Uri uri = Uri.parse(url).buildUpon()
                    .appendQueryParameter("app_id", appId)
                    .appendQueryParameter("version_code", String.valueOf(versionCode)).build();
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status == 200) {
                JSONObject config = new JSONObject(read(connection.getInputStream())).optJSONObject("config");
                Map<String, String> values = new HashMap<>();
                if (config != null) {
                    for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, config.get(key).toString());
                    }
                }
                ConfigUtils.saveAll(context, values);
            }
            connection.disconnect();
            return status;
        } catch (Exception e) {
            Log.e("UpdateManager", "update check failed", e);
            return -1;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

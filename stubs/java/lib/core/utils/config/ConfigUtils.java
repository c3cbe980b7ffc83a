package lib.core.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Stand-in for the maker's remote-config library (not available here): one key-to-text store,
 * filled by the update check (lib.common.core.update.UpdateManager) and read under the names
 * app.core.util.config.RemoteConfig, lib.common.app.config.RemoteConfig and UpdateManager.getConfig.
 * A key the server never sent reads as null.
 */
public class ConfigUtils {
    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return store(context).contains(key);
    }

    public static String getString(Context context, String key) {
        return store(context).getString(key, null);
    }

    public static void saveAll(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = store(context).edit().clear();
        for (Map.Entry<String, String> value : values.entrySet()) {
            editor.putString(value.getKey(), value.getValue());
        }
        editor.apply();
    }
}

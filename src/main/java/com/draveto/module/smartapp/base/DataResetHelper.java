package com.draveto.module.smartapp.base;

import android.content.Context;

import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;

/**
 * Run when the maker's server no longer knows this app: drops what the module kept from it, the
 * account and membership, the unlocked positions and the remote config.
 */
public class DataResetHelper {
    public static void reset(Context context) {
        UserPrefs.clear(context);
        // apply writes to disk in the background. The stored values are cleared in memory at once.
        context.getApplicationContext().getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE).edit().clear().apply();
        context.getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().clear().apply();
    }
}

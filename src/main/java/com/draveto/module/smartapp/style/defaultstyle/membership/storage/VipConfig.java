/*
 * Builds the list of enabled VIP plans from JSON taken from remote config when the key exists,
 * otherwise from the bundled asset. Callers create it empty and must call load, which runs
 * readConfigText and then parseConfig. The public vipList is then read directly.
 */
package com.draveto.module.smartapp.style.defaultstyle.membership.storage;

import android.content.Context;
import android.text.TextUtils;

import app.core.util.asset.AssetUtils;
import app.core.util.config.RemoteConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipConfig {

    public ArrayList<VipItem> vipList = new ArrayList<>();

    public VipConfig() {
    }

    private void parseConfig(String config) throws JSONException {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        JSONObject jsonObject = new JSONObject(config);
        parseVipList(jsonObject);
    }

    private void parseVipList(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("vip_list")) {
            return;
        }
        JSONArray jsonArray = jsonObject.getJSONArray("vip_list");
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every item must carry id, name, description, price and days. These are read before
            // the enable check, so a missing or mistyped one throws even for a disabled entry and
            // ends parsing at that item.
            JSONObject item = jsonArray.getJSONObject(i);
            VipItem vip = new VipItem();
            vip.id = item.getString("id");
            vip.name = item.getString("name");
            vip.description = item.getString("description");
            vip.price = item.getDouble("price");
            vip.days = item.getInt("days");
            // A missing "selected" means not selected.
            vip.selected = item.has("selected") && item.getBoolean("selected");
            if (item.has("enable")) {
                boolean enable = item.getBoolean("enable");
                if (!enable) {
                    continue;
                }
            }
            vipList.add(vip);
        }
    }

    // the remote config wins over the bundled asset
    private String readConfigText(Context context) {
        String config = null;
        if (RemoteConfig.contains(context, "vip_config")) {
            config = RemoteConfig.getString(context, "vip_config");
        } else if (AssetUtils.exists(context, "vip_config.json")) {
            config = AssetUtils.readText(context, "vip_config.json");
        }
        return config;
    }

    /**
     * Failures are swallowed, keeping whatever plans were added before the bad entry. Calling load
     * again appends to vipList without clearing it.
     */
    public void load(Context context) {
        try {
            parseConfig(readConfigText(context));
        } catch (Exception ignored) {
        }
    }
}

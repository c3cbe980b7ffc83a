/*
 * Reads the payment configuration JSON from remote config when that key exists, and otherwise from
 * the bundled asset, then keeps the enabled products and the WeChat Pay flag. load passes
 * readConfigText into parseConfig, which fills products before it reads the flag. The query
 * methods only read that state, so they give empty answers until load has run.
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

public class PayConfig {

    private final ArrayList<PayProduct> products = new ArrayList<>();
    private boolean wechatPaySupported = false;

    public PayConfig() {
    }

    /**
     * Loads at once; the no-argument constructor leaves the config empty until load is called.
     */
    public PayConfig(Context context) {
        this.load(context);
    }

    /**
     * Linear scan by position. position is never null here, because getString throws for a missing
     * key.
     */
    public boolean containsPosition(String position) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).position.equals(position)) {
                return true;
            }
        }
        return false;
    }

    private void parseConfig(String config) throws JSONException {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        JSONObject jsonObject = new JSONObject(config);
        parseProducts(jsonObject);
        if (jsonObject.has("support_wechat_pay")) {
            this.wechatPaySupported = jsonObject.getBoolean("support_wechat_pay");
        }
    }

    private void parseProducts(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("product_list")) {
            return;
        }
        JSONArray jsonArray = jsonObject.getJSONArray("product_list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            PayProduct product = new PayProduct();
            product.position = item.getString("position");
            // An item without "enable" counts as enabled.
            if (item.has("enable")) {
                boolean enable = item.getBoolean("enable");
                if (!enable) {
                    continue;
                }
            }
            this.products.add(product);
        }
    }

    // the remote config wins over the bundled asset
    private String readConfigText(Context context) {
        String config = null;
        if (RemoteConfig.contains(context, "pay_config")) {
            config = RemoteConfig.getString(context, "pay_config");
        } else if (AssetUtils.exists(context, "pay_config.json")) {
            config = AssetUtils.readText(context, "pay_config.json");
        }
        return config;
    }

    /**
     * Any parse failure is swallowed, so products added before the failing entry stay and the
     * WeChat flag keeps its earlier value. Each call appends without clearing, so repeated loads
     * repeat entries; hasProducts and containsPosition answer the same either way.
     */
    public void load(Context context) {
        try {
            parseConfig(readConfigText(context));
        } catch (Exception ignored) {
        }
    }

    public boolean hasProducts() {
        return products.size() > 0;
    }

    public boolean isWechatPaySupported() {
        return wechatPaySupported;
    }
}

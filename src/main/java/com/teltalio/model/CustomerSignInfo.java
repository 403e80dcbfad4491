/*
 * Holds a sign-in reply's product version and time. It is built from JSON and written back under
 * the same keys, so a record survives a round trip through FileServer storage.
 */
package com.teltalio.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户签到信息：签到应答中的产品版本号，以及签到时间（毫秒）
 */
public class CustomerSignInfo {
    private String productVer;
    private long updateTime;

    public CustomerSignInfo(JSONObject json) {
        productVer = json.optString("ProductVersion");
        // A missing UpdateTime falls back to the moment of parsing.
        updateTime = json.optLong("UpdateTime", System.currentTimeMillis());
    }

    public String getProductVer() {
        return productVer;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ProductVersion", productVer);
            json.put("UpdateTime", updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

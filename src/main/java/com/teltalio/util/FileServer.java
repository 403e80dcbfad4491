/*
 * Keeps small app data in one private SharedPreferences file: sign-in records stored as JSON under
 * sign_ plus the merchant id, and a last-deal string that is removed as soon as it is read. The
 * single instance holds the application context.
 */
package com.teltalio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltalio.model.CustomerSignInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储：商户签到记录（按商户号），上一笔交易数据（取用一次即清除）
 */
public class FileServer {
    private static final String KEY_SIGN = "sign_";
    private static final String KEY_LAST_DEAL = "last_deal";
    private static FileServer instance;
    private SharedPreferences sp;

    private FileServer(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("file_server", Context.MODE_PRIVATE);
    }

    public static synchronized FileServer getInstance(Context context) {
        if (instance == null) {
            instance = new FileServer(context);
        }
        return instance;
    }

    public CustomerSignInfo getCustomerSignInfo(String customerId) {
        String json = sp.getString(KEY_SIGN + customerId, null);
        if (json == null) {
            return null;
        }
        try {
            return new CustomerSignInfo(new JSONObject(json));
        } catch (JSONException e) {
            // A corrupt stored record reads as no record.
            return null;
        }
    }

    public void saveCustomerSignInfo(String customerId, CustomerSignInfo info) {
        // apply writes to disk in the background, but the new value is visible to later reads at
        // once.
        sp.edit().putString(KEY_SIGN + customerId, info.toJson().toString()).apply();
    }

    public String usedLastDealData() {
        // Missing data reads as an empty string, and the key is removed either way.
        String data = sp.getString(KEY_LAST_DEAL, "");
        sp.edit().remove(KEY_LAST_DEAL).apply();
        return data;
    }
}

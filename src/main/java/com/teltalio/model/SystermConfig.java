/*
 * Reads the two download URLs from a config reply; missing keys become empty strings.
 */
package com.teltalio.model;

import org.json.JSONObject;

/**
 * 系统配置：应用下载地址
 */
public class SystermConfig {
    private String url;
    private String iosUrl;

    public SystermConfig(JSONObject json) {
        url = json.optString("Url");
        iosUrl = json.optString("IosUrl");
    }

    public String getUrl() {
        return url;
    }

    public String getIosUrl() {
        return iosUrl;
    }
}

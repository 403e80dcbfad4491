/*
 * Immutable driver entry read from JSON; missing fields become empty strings.
 */
package com.teltalio.plugin;

import org.json.JSONObject;

/**
 * 设备驱动
 */
public class Plugin {
    public final String name;
    public final String version;
    public final String url;

    public Plugin(JSONObject json) {
        name = json.optString("Name");
        version = json.optString("Version");
        url = json.optString("Url");
    }
}

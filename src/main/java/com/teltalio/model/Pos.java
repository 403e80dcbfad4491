/*
 * Device details read from an activation-code reply; parse returns either a filled Pos or null.
 */
package com.teltalio.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 激活码对应的设备信息
 */
public class Pos implements Serializable {
    private String model;
    private String posType;

    /** 应答中没有设备型号时返回 null */
    public static Pos parse(JSONObject json) {
        // A missing or empty DeviceModel yields null rather than a Pos with blank fields; PosType
        // may still be empty.
        if (json == null || json.optString("DeviceModel").length() == 0) {
            return null;
        }
        Pos pos = new Pos();
        pos.model = json.optString("DeviceModel");
        pos.posType = json.optString("PosType");
        return pos;
    }

    public String getModel() {
        return model;
    }

    public String getPosType() {
        return posType;
    }
}

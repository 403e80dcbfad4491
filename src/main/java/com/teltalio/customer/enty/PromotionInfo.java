/*
 * Reads the promotion member count and profit from an optional JSON object, defaulting both to
 * zero.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推广信息：推广人数与推广收益，无数据时均为0
 */
public class PromotionInfo implements Serializable {
    private int total;
    private double profit;

    public PromotionInfo(JSONObject object) {
        // A null object leaves both fields at 0. A missing or non-numeric key also yields 0,
        // because optInt and optDouble fall back to it.
        if (object != null) {
            total = object.optInt("Total");
            profit = object.optDouble("Profit", 0);
        }
    }

    public int getTotal() {
        return total;
    }

    public double getProfit() {
        return profit;
    }
}

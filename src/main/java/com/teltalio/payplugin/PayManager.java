/*
 * Merchant-account calls against one configurable url. Each call posts an action, plus CustomerID
 * where needed, through PayInterface and returns its flag-1-on-success Response; two of the
 * methods reshape that result. The instance is a process-wide singleton whose url is fixed by the
 * first getInstance and changed only through setUrl. All calls block.
 */
package com.teltalio.payplugin;

import android.content.Context;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商户账户接口（同步调用，须在后台线程执行）
 */
public class PayManager {
    private static PayManager instance;
    private String url;

    private PayManager(String url) {
        this.url = url;
    }

    public static synchronized PayManager getInstance(String url) {
        if (instance == null) {
            // Later getInstance calls ignore their url argument; use setUrl to change it.
            instance = new PayManager(url);
        }
        return instance;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private Response request(String action, String customerID) throws PayException {
        return PayInterface.toResponse(PayInterface.post(url, PayInterface.params("action", action, "CustomerID", customerID)));
    }

    /** 系统配置：成功时 flag 1，data 为应用下载地址 */
    public Response getSystemConfig(Context context) throws PayException {
        return PayInterface.toResponse(PayInterface.post(url, PayInterface.params("action", "getSystemConfig")));
    }

    /** 商户账户信息：此接口成功时 flag 为 0，失败为 1 */
    public Response getMerchant_Account_Information(Context context, String customerID) throws PayException {
        Response res = request("getMerchant_Account_Information", customerID);
        // Inverts toResponse's flag: a "0000" reply becomes 0 and anything else becomes 1.
        res.flag = res.flag == 1 ? 0 : 1;
        return res;
    }

    public Response getAccountBalance(Context context, String customerID) throws PayException {
        return request("getAccountBalance", customerID);
    }

    /** 商户信息：成功时 data 为 JSONObject[] */
    public Response getCreditInfo(Context context, String customerID) throws PayException {
        Response res = request("getCreditInfo", customerID);
        if (res.flag == 1) {
            // A missing data array gives an empty result.
            JSONArray array = ((JSONObject) res.data).optJSONArray("data");
            JSONObject[] items = new JSONObject[array == null ? 0 : array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = array.optJSONObject(i);
            }
            res.data = items;
            // An empty list turns success into flag 0; for example a "0000" reply with data []
            // reports 0. Entries that are not objects stay null in the array.
            res.flag = items.length > 0 ? 1 : 0;
        }
        return res;
    }

    public Response activeCustomer(Context context, String customerID) throws PayException {
        return request("activeCustomer", customerID);
    }
}

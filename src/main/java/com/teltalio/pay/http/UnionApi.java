/*
 * Wraps union-server calls. Each call posts a form through PayInterface and builds the enum-flag
 * Response, blocking until the reply arrives.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.model.response.Response;

import org.json.JSONObject;

/**
 * 联盟服务器接口（同步调用，须在后台线程执行）
 */
public class UnionApi {
    private Context context;
    private String url;

    public UnionApi(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /** 商户的微信公众号：成功时 data 含 APPID、APPKEY */
    public Response getCustomerOfficialAccounts(String customerID) throws PayException {
        JSONObject json = PayInterface.post(url, PayInterface.params("action", "getCustomerOfficialAccounts", "CustomerID", customerID));
        Response res = new Response();
        // SUCCESS only for a "0000" flag; errorMessage is empty when failInfo is absent, and data
        // holds the whole reply JSON.
        res.flag = PayInterface.isSuccess(json) ? Response.FLAG.SUCCESS : Response.FLAG.FAIL;
        res.errorMessage = json.optString("failInfo");
        res.data = json;
        return res;
    }
}

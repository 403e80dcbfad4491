/*
 * Synchronous form-POST helper. params builds a key/value map, post sends it with the shared
 * OkHttp client and parses the body as JSON, and toResponse maps the JSON onto a Response with
 * flag 1 for success. Network, HTTP status and parse failures all become a PayException with a
 * readable message, so callers handle one exception type. The calls block, so they belong on a
 * background thread.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.pay.rxjava.OkHttp3Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步接口请求：表单 POST，应答 flag 为 "0000" 即成功，否则 failInfo 为失败原因
 */
public class PayInterface {

    public static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<String, String>();
        // Pairs consecutive arguments and drops an odd trailing key; for example ("a","1","b")
        // gives {a=1}. A repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public static JSONObject post(String url, Map<String, String> params) throws PayException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are sent as empty strings.
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // try-with-resources closes the response on every path, including the thrown ones.
        try (okhttp3.Response response = OkHttp3Utils.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new PayException("网络请求失败:" + response.code());
            }
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            throw new PayException("网络连接失败,请检查网络");
        } catch (JSONException e) {
            throw new PayException("返回数据格式有误!");
        } catch (IllegalArgumentException e) {
            throw new PayException("服务地址有误:" + url);
        }
    }

    public static boolean isSuccess(JSONObject json) {
        return "0000".equals(json.optString("flag"));
    }

    public static Response toResponse(JSONObject json) {
        Response res = new Response();
        // flag is 1 only when the "flag" field equals "0000"; failInfo and flowid become empty
        // strings when absent, and data keeps the whole reply JSON.
        res.flag = isSuccess(json) ? 1 : 0;
        res.errorMsg = json.optString("failInfo");
        res.flowId = json.optString("flowid");
        res.data = json;
        return res;
    }

    /**
     * 验证手机号与激活码，成功时 data 为设备信息
     */
    public static Response CheckActCode(Context context, String url, String phone, String actCode) throws PayException {
        // data is the raw reply JSON, not a Pos object.
        return toResponse(post(url, params("action", "CheckActCode", "Phone", phone, "ActCode", actCode)));
    }
}

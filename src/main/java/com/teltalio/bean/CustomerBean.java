/*
 * Runs merchant-account requests (list the merchants under a phone, log in) off the UI thread and
 * reports them through a BeanListener. Each public method builds form parameters and calls
 * request. request fires onStart on the caller's thread, posts to url through PayInterface on a
 * new thread, and hands the success or error back through a main-looper Handler. The type string
 * is passed back unchanged, so one listener can tell its requests apart.
 */
package com.teltalio.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;

import java.util.Map;

import org.json.JSONObject;

/**
 * 商户登录相关请求：后台执行，结果经 BeanListener 回到主线程
 */
public class CustomerBean {
    private Context context;
    private BeanListener listener;
    private String type;
    private String url;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CustomerBean(Context context, BeanListener listener, String type, String url) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.url = url;
    }

    /** 手机号下的商户列表：JSONArray，每项含 CustomerID、CustomerName */
    public void getCustomers(String type, String phone) {
        // The result key "customers" makes a success deliver only that array from the response, or
        // null if the key is missing or not an array.
        request(type, PayInterface.params("action", "getCustomers", "Phone", phone), "customers");
    }

    /** 登录：成功时返回商户信息 JSONObject */
    public void login(String type, String customerID, String password) {
        // A null result key makes a success deliver the whole response object.
        request(type, PayInterface.params("action", "login", "CustomerID", customerID, "Password", password), null);
    }

    private void request(final String type, final Map<String, String> params, final String resultKey) {
        // Runs on the caller's thread before the worker starts, so for a call from the UI thread
        // onStart always comes before the result or error callback.
        listener.onStart(type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code;
                String message;
                try {
                    // A PayException thrown anywhere in this try, by the post or the success
                    // check, ends in the error callback below.
                    final JSONObject json = PayInterface.post(url, params);
                    if (PayInterface.isSuccess(json)) {
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onCompelete(type, resultKey == null ? json : json.optJSONArray(resultKey));
                            }
                        });
                        // Returning here skips the error path, so a success never also posts
                        // onError.
                        return;
                    }
                    // On a non-success response the flag and failInfo fields become the error code
                    // and message; optString yields an empty string when a field is absent.
                    code = json.optString("flag");
                    message = json.optString("failInfo");
                } catch (PayException e) {
                    // A PayException is reported with the fixed code "9000" and the exception's
                    // message.
                    code = "9000";
                    message = e.getMessage();
                }
                // Copied into finals because the anonymous Runnable may only capture final locals.
                final String errorCode = code;
                final String errorMessage = message;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onError(type, errorCode, errorMessage);
                    }
                });
            }
        }).start();
    }

    /**
     * Maps a status code to a display label: "3" and "20" each get their own label, and any other
     * value, including null, gets the unknown label.
     */
    public static String getStatusName(String status) {
        if ("3".equals(status)) {
            return "已激活";
        } else if ("20".equals(status)) {
            return "未激活,点击激活";
        }
        return "状态未知";
    }

    /**
     * Only "1" counts as certified; null or any other value yields the uncertified label.
     */
    public static String getActiveStatus(String activeStatus) {
        return "1".equals(activeStatus) ? "已认证" : "未认证";
    }
}

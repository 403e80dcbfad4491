/*
 * Shared holder: getInstance creates one object and overwrites its context and url on every call,
 * so the last caller's values win.
 */
package com.teltalio.pay.http;

import android.content.Context;

/**
 * 商城接口，指向 mallBaseUrl
 */
public class MallApi {
    private static MallApi instance;
    private Context context;
    private String url;

    public static MallApi getInstance(Context context, String url) {
        if (instance == null) {
            instance = new MallApi();
        }
        instance.context = context;
        instance.url = url;
        return instance;
    }
}

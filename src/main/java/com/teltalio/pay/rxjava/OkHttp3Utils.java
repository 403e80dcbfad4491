/*
 * Lazily builds one shared OkHttp client with a 15-second connect timeout and 30-second read and
 * write timeouts; synchronized so concurrent first calls get the same client.
 */
package com.teltalio.pay.rxjava;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttp3Utils {
    private static OkHttpClient mOkHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }
}

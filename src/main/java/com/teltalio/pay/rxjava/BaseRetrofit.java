/*
 * Builds one shared Retrofit client for its subclasses and prepares their request URLs and form
 * parameters. getRetrofit caches a single Retrofit, built over one OkHttpClient, in static fields.
 * getUrl normalizes an endpoint and stores it in baseUrl. getParams later reads baseUrl to log the
 * full request.
 */
package com.teltalio.pay.rxjava;

import android.text.TextUtils;

import com.teltalio.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class BaseRetrofit {

  private static Retrofit mRetrofit;
  private static OkHttpClient mOkHttpClient;
  public String baseUrl = "";

  protected static Retrofit getRetrofit(String baseUrl) {
    // The instance is built once and then shared by every subclass, so the baseUrl argument only
    // matters on the first call.
    if (mRetrofit == null) {
      if (mOkHttpClient == null) {
        mOkHttpClient = OkHttp3Utils.getOkHttpClient();
      }
      // 解析方法配置
      mRetrofit = new Retrofit.Builder()
          .baseUrl(baseUrl+"/")
          // 设置json转换库
          .addConverterFactory(JhGsonConvertFactory.create())
          .addCallAdapterFactory(RxJavaCallAdapterFactory.create())// 用于支持RxJava

          .client(mOkHttpClient)
          .build();
    }
    return mRetrofit;
  }

  public HashMap<String, String> getParams(Map<String, String> params) {

    HashMap<String, String> basicMap = new HashMap<String, String>();
    if (params != null) {
      basicMap.putAll(params);
    }
    Iterator<String> iter = basicMap.keySet().iterator();
    // 仅用于日志输出的完整地址
    String logUrl = baseUrl;
    if (!logUrl.contains("?")) {
      logUrl += "?";
    }
    while (iter.hasNext()) {
      String key = iter.next();
      logUrl += key + "=" + basicMap.get(key) + "&";
    }
    // Dropping the last character removes the trailing "&", or the lone "?" when there are no
    // parameters.
    LogUtil.log("API", logUrl.substring(0, logUrl.length()-1));
    return basicMap;
  }

  public String getUrl(String url) {
    baseUrl = url;
    if (baseUrl != null && !TextUtils.isEmpty(baseUrl)) {
      if (baseUrl.endsWith(".ashx")) {
        baseUrl = baseUrl + "?";
      } else if (!baseUrl.endsWith(".ashx?")) {
        baseUrl = baseUrl + "/.ashx?";
      }
      if (!url.startsWith("http")) {
        baseUrl = "http://" + baseUrl;
      }
    }
    return baseUrl;
  }
}

/*
 * Declares two form-encoded POST calls whose full URL is supplied per call through @Url. The map
 * entries are sent as form fields, and each body comes back as a String.
 */
package com.teltalio.pay.rxjava;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface NetService {

  @POST
  @FormUrlEncoded
  Observable<String> sign(@Url String url,@FieldMap Map<String, String> params);
  /****
   * 获取在线活动统计.
   */
  @POST
  @FormUrlEncoded
  Observable<String> getPromotionReport(@Url String url,@FieldMap Map<String, String> params);

}

/*
 * Receives CustomerApi outcomes: either a parsed response or an error message.
 */
package com.teltalio.pay.rxjava;

import com.teltalio.pay.http.Response;

public interface RequestListener {

  void onError(String errMsg);

  void onCompelete(Response response);
}

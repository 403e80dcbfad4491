/*
 * Holds a status block mapped by Gson: an error code, a message and a flow id. isCodeInvalid
 * counts any code other than "0000" as a failure.
 */
package com.teltalio.pay.rxjava;

import com.google.gson.annotations.SerializedName;

public class HttpStatus {

  @SerializedName("errCode")
  private String errCode;

  @SerializedName("errorMsg")
  private String errorMsg;

  @SerializedName("flowid")
  private String flowid;

  public String getErrCode() {
    return errCode;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public String getFlowid() {
    return flowid;
  }

  public boolean isCodeInvalid() {// 返回码不是0000即视为失败
    return !errCode.equals("0000");
  }
}

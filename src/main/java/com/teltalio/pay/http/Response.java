/*
 * Reply holder filled by PayInterface.toResponse; toResponse leaves errorCode and productVersion
 * unset.
 */
package com.teltalio.pay.http;

/**
 * 接口应答：flag 1 为成功
 */
public class Response {
    public int flag;
    public String errorMsg;
    public String errorCode;
    public String flowId;
    public String productVersion;
    public Object data;
}

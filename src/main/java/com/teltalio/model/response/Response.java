/*
 * Reply holder with an enum flag, filled by UnionApi.
 */
package com.teltalio.model.response;

/**
 * 联盟接口应答
 */
public class Response {
    public enum FLAG {
        SUCCESS, FAIL
    }

    public FLAG flag;
    public String errorMessage;
    public Object data;
}

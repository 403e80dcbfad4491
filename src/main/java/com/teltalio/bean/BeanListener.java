/*
 * Reports each request's lifecycle under its type tag: once at start, then either one result or
 * one error code and message.
 */
package com.teltalio.bean;

/**
 * 请求回调（主线程）
 */
public interface BeanListener {
    void onStart(String type);

    void onCompelete(String type, Object result);

    void onError(String type, String code, String message);
}

/*
 * Connection states sent as the result of MessageType.State notifications.
 */
package com.teltalio.message;

/**
 * 推送连接状态；DISCONNECTED 为同一帐号在其他设备登录
 */
public enum MessageState {
    CONNECTED, DISCONNECTED
}

package com.teltalio.message;

/**
 * 推送消息类型
 */
public enum MessageType {
    /** 推送连接状态，结果为 MessageState */
    State
}

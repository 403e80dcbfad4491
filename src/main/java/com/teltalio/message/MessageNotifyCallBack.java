/*
 * Listener contract for MessageControll; onReceive is called on the main thread.
 */
package com.teltalio.message;

public interface MessageNotifyCallBack {
    /** 需要接收的消息类型 */
    MessageType[] getMessageTypes();

    void onReceive(MessageType messageType, Object result);
}

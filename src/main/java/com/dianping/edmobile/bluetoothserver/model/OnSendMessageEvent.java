/*
 * Carries one message string to send, set once at construction and read back through its getter.
 */
package com.dianping.edmobile.bluetoothserver.model;

/**
 * 发送消息 事件
 */
public class OnSendMessageEvent {

    private String message;

    public OnSendMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

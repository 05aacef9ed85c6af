/*
 * RxBus event with a message fixed at construction. Without a constructor argument, getShowMessage
 * returns null because the field has no initializer.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * 系统时间错误消息类
 */
public class SystemTimeErrorEvent implements IRxEvent {

    private String mShowMessage;

    public SystemTimeErrorEvent() {
    }

    public SystemTimeErrorEvent(String message) {
        mShowMessage = message;
    }

    public String getShowMessage() {
        return mShowMessage;
    }
}

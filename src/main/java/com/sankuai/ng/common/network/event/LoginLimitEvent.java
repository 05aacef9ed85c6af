/*
 * RxBus event with a read-only message. The field has no initializer, so the no-argument
 * constructor leaves getShowMessage returning null.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * 登录次数超过1次的消息类
 */
public class LoginLimitEvent implements IRxEvent {

    private String mShowMessage;

    public LoginLimitEvent() {
    }

    public LoginLimitEvent(String message) {
        mShowMessage = message;
    }

    public String getShowMessage() {
        return mShowMessage;
    }
}

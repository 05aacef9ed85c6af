/*
 * RxBus event with a message that cannot be changed after construction. Using the no-argument
 * constructor leaves the message null.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * 短链开关关闭的消息类
 */
public class ShortCountSwitchOffEvent implements IRxEvent {

    private String mShowMessage;

    public ShortCountSwitchOffEvent() {
    }

    public ShortCountSwitchOffEvent(String message) {
        mShowMessage = message;
    }

    public String getShowMessage() {
        return mShowMessage;
    }
}

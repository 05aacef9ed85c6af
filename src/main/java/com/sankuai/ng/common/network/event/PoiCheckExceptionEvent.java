/*
 * RxBus event carrying a display message. The message is an empty string unless the one-argument
 * constructor or setShowMessage supplies another value, which may be null.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * 店铺信息异常Event
 */
public class PoiCheckExceptionEvent implements IRxEvent {

    private String mShowMessage = "";

    public PoiCheckExceptionEvent() {}

    public PoiCheckExceptionEvent(String message) {
        mShowMessage = message;
    }

    public String getShowMessage() {
        return mShowMessage;
    }

    public void setShowMessage(String showMessage) {
        mShowMessage = showMessage;
    }
}

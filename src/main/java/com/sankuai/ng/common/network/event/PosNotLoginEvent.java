/*
 * RxBus event holding a display message, initially an empty string. The one-argument constructor
 * or setShowMessage can overwrite it, null included.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * Pos未登录事件
 */
public class PosNotLoginEvent implements IRxEvent {

    private String mShowMessage = "";

    public PosNotLoginEvent() {}

    public PosNotLoginEvent(String message) {
        mShowMessage = message;
    }

    public String getShowMessage() {
        return mShowMessage;
    }

    public void setShowMessage(String showMessage) {
        mShowMessage = showMessage;
    }
}

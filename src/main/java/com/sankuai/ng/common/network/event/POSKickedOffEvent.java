/*
 * RxBus event whose display message defaults to an empty string. The message can be replaced
 * through the one-argument constructor or setShowMessage, and null is accepted.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

public class POSKickedOffEvent implements IRxEvent {
    private String mShowMessage = "";

    public POSKickedOffEvent() {
    }

    public POSKickedOffEvent(String message) {
        mShowMessage = message;
    }

    public String getShowMessage() {
        return mShowMessage;
    }

    public void setShowMessage(String showMessage) {
        mShowMessage = showMessage;
    }

}

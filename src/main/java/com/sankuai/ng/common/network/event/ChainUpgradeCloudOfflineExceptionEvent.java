/*
 * RxBus event holding a mutable display message. It is empty by default, and the one-argument
 * constructor or setShowMessage can overwrite it with any value, null included.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

public class ChainUpgradeCloudOfflineExceptionEvent implements IRxEvent {
    private String mShowMessage = "";

    public ChainUpgradeCloudOfflineExceptionEvent() {
    }

    public ChainUpgradeCloudOfflineExceptionEvent(String message) {
        mShowMessage = message;
    }

    public String getShowMessage() {
        return mShowMessage;
    }

    public void setShowMessage(String showMessage) {
        mShowMessage = showMessage;
    }

}

/*
 * RxBus event carrying a display message that starts as an empty string. Either the constructor
 * argument or the setter can replace it, including with null.
 */
package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

public class ChainUpgradeCloudExceptionEvent implements IRxEvent {
    private String mShowMessage = "";

    public ChainUpgradeCloudExceptionEvent() {
    }

    public ChainUpgradeCloudExceptionEvent(String message) {
        mShowMessage = message;
    }

    public String getShowMessage() {
        return mShowMessage;
    }

    public void setShowMessage(String showMessage) {
        mShowMessage = showMessage;
    }

}

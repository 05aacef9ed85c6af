/*
 * Carries an Android Message and an index together as one public, mutable event object filled by
 * its constructor.
 */
package com.dianping.horai.base.model;

import android.os.Message;

public class EventMakeZeroConfirm {
    public int messageIndex = 0;
    public Message originMessage = null;

    public EventMakeZeroConfirm(Message originMessage, int messageIndex) {
        this.messageIndex = messageIndex;
        this.originMessage = originMessage;
    }
}

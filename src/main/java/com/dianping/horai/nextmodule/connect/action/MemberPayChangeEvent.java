/*
 * Bus event naming, by orderId, the order whose member payment changed.
 */
package com.dianping.horai.nextmodule.connect.action;

import com.sankuai.ng.rxbus.IRxEvent;

public class MemberPayChangeEvent implements IRxEvent {
    public final String orderId;

    public MemberPayChangeEvent(String orderId) {
        this.orderId = orderId;
    }
}

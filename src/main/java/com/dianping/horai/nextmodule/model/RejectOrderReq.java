/*
 * Request to reject an order, identified by its numeric order id.
 */
package com.dianping.horai.nextmodule.model;

public class RejectOrderReq {

    public long orderId;

    public RejectOrderReq(long orderId) {
        this.orderId = orderId;
    }
}

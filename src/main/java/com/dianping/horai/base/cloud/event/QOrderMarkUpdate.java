/*
 * Plain holder pairing an order id with a mark string; both fields are public and stay writable
 * after construction.
 */
package com.dianping.horai.base.cloud.event;

public class QOrderMarkUpdate {
    public String orderId;
    public String orderMark;

    public QOrderMarkUpdate(String orderId, String orderMark) {
        this.orderId = orderId;
        this.orderMark = orderMark;
    }
}

/*
 * Plain holder for an order id; the no-argument constructor leaves orderId null.
 */
package com.dianping.horai.base.cloud.event;

public class QCloudOrderListRefreshEvent {
    public String orderId;
    public QCloudOrderListRefreshEvent() {

    }

    public QCloudOrderListRefreshEvent(String orderId) {
        this.orderId = orderId;
    }
}

/*
 * Request body for the automatic table query, built by
 * TableSelectionManager.queryAutoSelectTableInfo from a shop id string, order id, queue number and
 * party size.
 */
package com.dianping.horai.base.cloud.model;

public class TableAutoSelectQueryModel {
    public TableAutoSelectQueryModel(String dpShopId, String orderViewId, String queueNo, int peopleCount) {
        this.dpShopId = dpShopId;
        this.orderViewId = orderViewId;
        this.queueNo = queueNo;
        this.peopleCount = peopleCount;
    }
    public String dpShopId;
    public String orderViewId;
    public String queueNo;
    public int peopleCount;
}

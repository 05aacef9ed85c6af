/*
 * Serializable request for opening a table order, carrying the table, party size, table comment,
 * area, VIP card id and whether mandatory dishes are included. The primitive fields default to 0
 * or false when no setter is called, so an unset area or card id is sent as 0 and
 * includeMandatoryDishes as false. Only tableComment can be null.
 */
package com.dianping.horai.nextmodule.model;

import java.io.Serializable;

public class OpenTableTradeReq implements Serializable {

    //桌台id
    private long tableId;

    //用餐人数
    private int customerCount;

    //餐台备注
    private String tableComment;

    //区域id
    private long areaId;

    //会员卡id
    private long vipCardId;

    private boolean includeMandatoryDishes;

    public boolean isIncludeMandatoryDishes() {
        return includeMandatoryDishes;
    }

    public void setIncludeMandatoryDishes(boolean includeMandatoryDishes) {
        this.includeMandatoryDishes = includeMandatoryDishes;
    }

    public long getVipCardId() {
        return vipCardId;
    }

    public void setVipCardId(long vipCardId) {
        this.vipCardId = vipCardId;
    }

    public String getTableComment() {
        return tableComment;
    }

    public void setTableComment(String tableComment) {
        this.tableComment = tableComment;
    }

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public void setCustomerCount(int customerCount) {
        this.customerCount = customerCount;
    }
}

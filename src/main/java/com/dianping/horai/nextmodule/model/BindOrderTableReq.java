/*
 * Serializable request binding an order to a table within an area.
 */
package com.dianping.horai.nextmodule.model;

import java.io.Serializable;

public class BindOrderTableReq implements Serializable{
    /**
     * Defaults to true, but the only constructor overwrites it with its argument.
     */
    boolean affirm=true;

    private String orderId;

    private long tableId;

    private int areaId;

    public BindOrderTableReq(String orderId, long tableId, int areaId,boolean affirm) {
        this.orderId = orderId;
        this.tableId = tableId;
        this.areaId = areaId;
        this.affirm=affirm;
    }
}

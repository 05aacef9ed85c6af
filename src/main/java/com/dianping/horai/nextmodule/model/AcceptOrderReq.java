/*
 * Serializable request to accept an order for a given table.
 */
package com.dianping.horai.nextmodule.model;

import java.io.Serializable;

public class AcceptOrderReq implements Serializable {

    public Long orderId;

    public Long tableId;

    public String tableName;

    public Integer allowOversold;

    public Integer excessRuleType;

    public Boolean needCheck;

    /**
     * tableNum is stored as tableName; the three optional fields stay null unless set afterwards.
     */
    public AcceptOrderReq(Long orderId, Long tableId, String tableNum) {
        this.orderId = orderId;
        this.tableId = tableId;
        this.tableName = tableNum;
    }
}

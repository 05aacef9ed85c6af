package com.dianping.horai.nextmodule.model;

/**
 * A table opened on the master POS (openTable): the order made for it and the table's name.
 */
public class TableComboTO {
    private String orderId;
    private String name;

    public String getOrderId() {
        return orderId;
    }

    public String getName() {
        return name;
    }
}

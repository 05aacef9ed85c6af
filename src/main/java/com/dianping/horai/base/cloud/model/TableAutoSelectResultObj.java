package com.dianping.horai.base.cloud.model;

/**
 * One table in an auto-select reply, identified by its id and code.
 */
public class TableAutoSelectResultObj {
    public String tableId;
    public String tableCode;
}

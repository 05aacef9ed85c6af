/*
 * Read-only view of a queue order: getters for source, phone, order id, several timestamps, table
 * details, status, party size, call counts and flags. It declares no setters, so each implementer
 * decides how the values are stored.
 */
package com.dianping.horai.base.model;

public interface IQueueOrderInfo {

    int getSource();

    String getPhoneNo();

    String getOrderViewId();

    long getReserveTime();

    int getAvailable();

    long getAddTime();

    long getMealTime();

    long getPassTime();

    String getTableCode();

    String getTableTypeName();

    int getStatus();

    int getNum();

    int getIgnoreQueue();

    int isMember();

    int getTableType();

    long getCallTime();

    int getCallTimes();

    String getFlag();

    boolean isDelay();

    String getOrderRemark();

    int getHighPriority();
}

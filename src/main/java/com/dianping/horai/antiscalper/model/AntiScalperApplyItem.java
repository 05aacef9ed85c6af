/*
 * Holds one apply item as a mutable bean: order view id, two phone fields, party size, table type
 * and name, two timestamps, source and a recent-seven-day count. Alongside the plain getters and
 * setters it offers read-only values computed from those fields: a wait time in minutes, a phone
 * string that is never null, a phone that prefers plainPhone, and alias getters that return
 * existing fields under other names.
 */
package com.dianping.horai.antiscalper.model;

public class AntiScalperApplyItem {
    private String orderViewId;
    private String phoneNo;
    private int peopleCount;
    private int tableType;
    private String tableTypeName;
    private long addTime;
    /**
     * getWaitMinutes treats this as epoch milliseconds by comparing it with
     * System.currentTimeMillis; getSubmitTime and the wait time both read this field, not addTime.
     */
    private long insertTime;
    private int source;
    private int recentSevenDayCount;
    private String plainPhone;

    public String getOrderViewId() {
        return orderViewId;
    }

    public void setOrderViewId(String orderViewId) {
        this.orderViewId = orderViewId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getTableType() {
        return tableType;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public String getTableTypeName() {
        return tableTypeName;
    }

    public void setTableTypeName(String tableTypeName) {
        this.tableTypeName = tableTypeName;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getRecentSevenDayCount() {
        return recentSevenDayCount;
    }

    public void setRecentSevenDayCount(int recentSevenDayCount) {
        this.recentSevenDayCount = recentSevenDayCount;
    }

    public String getPlainPhone() {
        return plainPhone;
    }

    public void setPlainPhone(String plainPhone) {
        this.plainPhone = plainPhone;
    }

    /**
     * Whole minutes since insertTime, cut down by long division: an insertTime 150,000 ms ago
     * gives 150000 / 60000 = 2, and an insertTime in the future gives zero or a negative value.
     */
    public long getWaitMinutes() {
        return (System.currentTimeMillis() - insertTime) / (1000 * 60);
    }

    /**
     * Returns phoneNo as stored, or "" when it is null, so callers never receive null here.
     */
    public String getMaskedPhone() {
        return phoneNo != null ? phoneNo : "";
    }
    public int getPersonCount() { return peopleCount; }
    public long getSubmitTime() { return insertTime; }
    /**
     * Prefers plainPhone and falls back to phoneNo, so it returns null only when both are null.
     */
    public String getPhone() { return plainPhone != null ? plainPhone : phoneNo; }
    public String getOrderId() { return orderViewId; }
}

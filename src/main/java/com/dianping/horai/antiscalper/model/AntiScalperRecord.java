/*
 * Holds one queue record as a mutable bean: order view id, an integer status meant to hold a
 * QueueRecordStatus code, a queue number and four timestamps. Derived getters turn the status into
 * a display label or an in-queue flag, return fields under other names, and combine two timestamps
 * into an end time.
 */
package com.dianping.horai.antiscalper.model;

public class AntiScalperRecord {
    private String orderViewId;
    /**
     * Any int is accepted; a value outside the QueueRecordStatus codes is still stored and shows
     * as the default label.
     */
    private int status;
    private String queueNo;
    private long addTime;
    private long insertTime;
    private long passTime;
    private long mealTime;

    public String getOrderViewId() {
        return orderViewId;
    }

    public void setOrderViewId(String orderViewId) {
        this.orderViewId = orderViewId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getQueueNo() {
        return queueNo;
    }

    public void setQueueNo(String queueNo) {
        this.queueNo = queueNo;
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

    public long getPassTime() {
        return passTime;
    }

    public void setPassTime(long passTime) {
        this.passTime = passTime;
    }

    public long getMealTime() {
        return mealTime;
    }

    public void setMealTime(long mealTime) {
        this.mealTime = mealTime;
    }

    /**
     * Maps each of the nine status codes to a Chinese display label; any other value, including 0
     * from a status never set, falls through to the default label.
     */
    public String getStatusLabel() {
        switch (status) {
            case QueueRecordStatus.PENDING:
                return "待确认";
            case QueueRecordStatus.TAKE_FAIL:
                return "取号失败";
            case QueueRecordStatus.IN_QUEUE:
                return "排队中";
            case QueueRecordStatus.IN_CALL:
                return "叫号中";
            case QueueRecordStatus.REPAST:
                return "已就餐";
            case QueueRecordStatus.SKIP:
                return "已过号";
            case QueueRecordStatus.CANCELLING:
                return "取消中";
            case QueueRecordStatus.CANCELLED:
                return "已取消";
            case QueueRecordStatus.CLEARED:
                return "已清空";
            default:
                return "未知";
        }
    }

    /**
     * Counts a record as queued only while it is waiting or being called, codes 3 and 4; every
     * other status returns false.
     */
    public boolean isInQueue() {
        return status == QueueRecordStatus.IN_QUEUE || status == QueueRecordStatus.IN_CALL;
    }

    public String getOrderId() { return orderViewId; }
    public String getQueueNumber() { return queueNo; }
    /**
     * Here insertTime is the apply time and addTime the number-taking time.
     */
    public long getApplyTime() { return insertTime; }
    public long getTakeNumTime() { return addTime; }
    /**
     * Takes the later of passTime and mealTime, so with passTime left at 0 and mealTime 1700 it
     * returns 1700, and with both unset it returns 0.
     */
    public long getEndTime() { return Math.max(passTime, mealTime); }
}

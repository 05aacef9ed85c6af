/*
 * Integer status codes 1 to 9 for a queue record; AntiScalperRecord uses them as switch cases, so
 * each must stay a distinct compile-time constant.
 */
package com.dianping.horai.antiscalper.model;

public class QueueRecordStatus {
    public static final int PENDING = 1;
    public static final int TAKE_FAIL = 2;
    public static final int IN_QUEUE = 3;
    public static final int IN_CALL = 4;
    public static final int REPAST = 5;
    public static final int SKIP = 6;
    public static final int CANCELLING = 7;
    public static final int CANCELLED = 8;
    public static final int CLEARED = 9;
}

/*
 * Carries per-table statistics as public fields, set once through the constructor and then read
 * directly, with no getters and no checks.
 */
package com.dianping.horai.base.model;

public class TableData {

    public String tableName;
    public int pickTableCount;
    public int dinnerTableCount;
    public int dinnerRate;
    public int skipTableCount;
    public int skipRate;
    public String averangeWaitTime;
    public int peopleCount;
    public int dinnerPeopleCount;
    public int skipPeopleCount;
    public int cancelTableCount;
    public int cancelRate;
    public int cancelPeopleCount;

    /**
     * Parameters follow the field order exactly, and most of them are adjacent ints, so swapping
     * two of them (say dinnerRate and skipTableCount) still compiles; callers must match the
     * order. No value is validated, and averangeWaitTime is stored as the String it is given.
     */
    public TableData(String tableName, int pickTableCount, int dinnerTableCount, int dinnerRate, int skipTableCount, int skipRate, String averangeWaitTime, int peopleCount, int dinnerPeopleCount, int skipPeopleCount, int cancelTableCount, int cancelRate, int cancelPeopleCount) {
        this.tableName = tableName;
        this.pickTableCount = pickTableCount;
        this.dinnerTableCount = dinnerTableCount;
        this.dinnerRate = dinnerRate;
        this.skipTableCount = skipTableCount;
        this.skipRate = skipRate;
        this.averangeWaitTime = averangeWaitTime;
        this.peopleCount = peopleCount;
        this.dinnerPeopleCount = dinnerPeopleCount;
        this.skipPeopleCount = skipPeopleCount;
        this.cancelTableCount = cancelTableCount;
        this.cancelRate = cancelRate;
        this.cancelPeopleCount = cancelPeopleCount;
    }
}

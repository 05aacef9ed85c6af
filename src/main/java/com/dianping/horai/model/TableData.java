/*
 * Holds one row of statistics for a table type: how many tables were picked, seated, skipped and
 * cancelled, the matching people counts and rates, and an average wait time already formatted as
 * text.
 */
package com.dianping.horai.model;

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
     * Copies all thirteen values in order. Most arguments are positional ints, so swapping two
     * counts or rates still compiles and only shows up as wrong numbers.
     */
    public TableData(String tableName, int pickTableCount, int dinnerTableCount, int dinnerRate,
                     int skipTableCount, int skipRate, String averangeWaitTime,
                     int peopleCount, int dinnerPeopleCount, int skipPeopleCount,
                     int cancelTableCount, int cancelRate, int cancelPeopleCount)
    {
        this.tableName = tableName;
        this.pickTableCount = pickTableCount;
        this.dinnerTableCount = dinnerTableCount;
        this.dinnerRate = dinnerRate;
        this.skipTableCount = skipTableCount;
        this.skipRate = skipRate;
        this.averangeWaitTime= averangeWaitTime;
        this.peopleCount = peopleCount;
        this.dinnerPeopleCount = dinnerPeopleCount;
        this.skipPeopleCount = skipPeopleCount;
        this.cancelTableCount = cancelTableCount;
        this.cancelRate = cancelRate;
        this.cancelPeopleCount = cancelPeopleCount;
    }
}

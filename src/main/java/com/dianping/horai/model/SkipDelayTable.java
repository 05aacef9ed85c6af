/*
 * Pairs a boxed table number with a string value. tableNum is an Integer, so it may be null, and
 * unboxing a null into an int throws.
 */
package com.dianping.horai.model;

public class SkipDelayTable {

    private Integer tableNum;

    private String tableValue;

    public SkipDelayTable(Integer tableNum, String tableValue) {
        this.tableNum = tableNum;
        this.tableValue = tableValue;
    }

    public Integer getTableNum() {
        return tableNum;
    }

    public void setTableNum(Integer tableNum) {
        this.tableNum = tableNum;
    }

    public String getTableValue() {
        return tableValue;
    }

    public void setTableValue(String tableValue) {
        this.tableValue = tableValue;
    }
}

/*
 * Public-field holder for one day's print data: header strings and a list of table rows.
 */
package com.dianping.horai.base.model;

import java.util.List;

public class TodayData {
    public String date;
    public String shopName;
    public String printTitle;
    public String printTime;
    public List<TableData> tableDataList;
}

/*
 * Groups a shop's TableData rows for one date, together with a print title and a print time.
 */
package com.dianping.horai.model;

import java.util.List;

public class TodayData {

    public String shopName;
    public String date;
    public List<TableData> tableDataList;
    public String printTitle;
    public String printTime;
}

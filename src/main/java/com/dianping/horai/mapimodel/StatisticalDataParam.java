/*
 * Immutable holder for a statistics query: begin and end dates, an int type, and start and end
 * times. All values are fixed by the constructor and exposed only through getters.
 */
package com.dianping.horai.mapimodel;

public class StatisticalDataParam  {
    private String begindate;
    private String enddate;
    private int type;
    private String starttime;
    private String endtime;

    /**
     * Values are stored as given, with no checks on format, range or null.
     */
    public StatisticalDataParam(String begindate, String enddate, int type, String starttime, String endtime) {
        this.begindate = begindate;
        this.enddate = enddate;
        this.type = type;
        this.starttime = starttime;
        this.endtime = endtime;
    }

    public String getBegindate() {
        return begindate;
    }

    public String getEnddate() {
        return enddate;
    }

    public int getType() {
        return type;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }
}

/*
 * Immutable holder for the parameters of a statistics query: a begin and end date, a type code,
 * and a start and end time, all set once by the constructor and read only through getters.
 */
package com.dianping.horai.base.mapimodel;

public class StatisticalDataParam {
    private String begindate;
    private String enddate;
    private int type;
    private String starttime;

    /**
     * Stores the arguments as given, without parsing or null checks, so callers must pass the
     * strings already in the form the consumer expects.
     */
    public StatisticalDataParam(String begindate, String enddate, int type , String starttime, String endtime) {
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

    private String endtime;
}

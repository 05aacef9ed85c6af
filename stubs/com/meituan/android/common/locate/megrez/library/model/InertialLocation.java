// Stand-in for the Megrez inertial-navigation fix: a plain value holder.
package com.meituan.android.common.locate.megrez.library.model;

public class InertialLocation {
    private double latitude;
    private double longtitude;
    private boolean exceptionHappend;
    private int exceptionReason;

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public boolean isExceptionHappend() {
        return exceptionHappend;
    }

    public int getExceptionReason() {
        return exceptionReason;
    }
}

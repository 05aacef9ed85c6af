package com.dianping.argus.model;

/** Where the device is, as reported with the logs; empty fields are left out of a report. */
public class GPSCoordinate {
    public String lat = "";
    public String lng = "";
    public String cityId = "";
    public String locateCityId = "";

    public GPSCoordinate() {
    }

    public GPSCoordinate(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }
}

// Stand-in for the Mars location SDK's GpsInfo: the raw GPS values put into a location's extras.
package com.meituan.mars.android.libmain.provider;

import java.io.Serializable;

public class GpsInfo implements Serializable {
    public float speed;
    public String lng;
    public String lat;
    public String acc;
    public String gpsTime;
    public String alt;
}

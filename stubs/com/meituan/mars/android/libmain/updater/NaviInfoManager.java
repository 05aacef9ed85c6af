// Stand-in for the Mars location SDK's NaviInfoManager: counts the navigation GPS samples it is given and logs them;
// nothing is sent.
package com.meituan.mars.android.libmain.updater;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.meituan.mars.android.libmain.provider.SensorInfoProvider;

public class NaviInfoManager {
    private final String packageName;
    private boolean started;
    private int samples;

    public NaviInfoManager(Context context, String packageName) {
        this.packageName = packageName;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void addNaviGpsInfo(Location location, SensorInfoProvider.SensorDataModel sensorData) {
        samples++;
        Log.d("NaviInfoManager", packageName + " gps sample " + samples + ": " + location);
    }
}

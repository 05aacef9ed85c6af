// Stand-in for the Mars location SDK's SensorInfoProvider: motion sensors are present and idle, so there is no
// current sensor data (null).
package com.meituan.mars.android.libmain.provider;

import android.content.Context;
import android.os.Looper;

public class SensorInfoProvider {
    /** One sample of the motion sensors. */
    public static class SensorDataModel {
    }

    public SensorInfoProvider(Context context, Looper looper) {
    }

    public void start() {
    }

    public void stop() {
    }

    public SensorDataModel getCurrentSensorData() {
        return null;
    }
}

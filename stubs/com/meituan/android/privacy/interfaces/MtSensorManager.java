// Stand-in for the privacy SDK's guarded SensorManager: passes the calls on to the system sensor manager.
package com.meituan.android.privacy.interfaces;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.List;

public class MtSensorManager {
    private final SensorManager sensorManager;

    MtSensorManager(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public Sensor getDefaultSensor(int type) {
        return sensorManager.getDefaultSensor(type);
    }

    public Sensor getDefaultSensor(int type, boolean wakeUp) {
        return sensorManager.getDefaultSensor(type, wakeUp);
    }

    public List<Sensor> getSensorList(int type) {
        return sensorManager.getSensorList(type);
    }

    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }

    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler) {
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, handler);
    }

    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs) {
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs);
    }

    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler) {
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs, handler);
    }

    public void unregisterListener(SensorEventListener listener) {
        sensorManager.unregisterListener(listener);
    }

    public void unregisterListener(SensorEventListener listener, Sensor sensor) {
        sensorManager.unregisterListener(listener, sensor);
    }
}

/*
 * Wraps the privacy-checked sensor manager returned by Privacy.createSensorManager for a given
 * context and token. Every public method first checks that the manager exists; without it, lookups
 * give null, registrations give false, unregistrations do nothing and getSensorList returns a new
 * empty list. Otherwise each call is forwarded to the manager unchanged, and a missing sensor is
 * logged under "map-foundation" with its type and the token. The manager and token are set only in
 * the constructor.
 */
package com.sankuai.meituan.mapfoundation.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;

import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装隐私合规的传感器管理器，管理器不可用时各接口返回默认值
 */
public class SensorCenter {

    /**
     * Null when the context was null or when Privacy returned null; every method tests it first.
     */
    private MtSensorManager mSensorManager;
    /**
     * Used only in warning log messages.
     */
    private String mToken;

    public SensorCenter(Context context, String token) {
        // With a null context nothing is stored and nothing is logged, so the instance acts
        // entirely as the no-manager fallback.
        if (context == null) {
            return;
        }
        this.mToken = token;
        mSensorManager = Privacy.createSensorManager(context, token);

        if (mSensorManager == null) {
            Log.w("map-foundation", "SensorCenter cannot get MTSensorManager with context:" + context + ", token:" + mToken);
        }
    }

    /**
     * Null means either no manager, which is silent, or no sensor of that type on the device,
     * which is logged.
     */
    public Sensor getDefaultSensor(int type) {
        if (null == mSensorManager) {
            return null;
        }

        Sensor sensor = mSensorManager.getDefaultSensor(type);
        if (sensor == null) {
            Log.w("map-foundation", "SensorCenter cannot get sensor type:" + type + ", token:" + mToken);
        }
        return sensor;
    }

    public Sensor getDefaultSensor(int type, boolean wakeUp) {
        if (null == mSensorManager) {
            return null;
        }

        Sensor sensor = mSensorManager.getDefaultSensor(type, wakeUp);
        if (sensor == null) {
            Log.w("map-foundation", "SensorCenter cannot get sensor type:" + type + ", token:" + mToken);
        }
        return sensor;
    }

    /**
     * False covers both a missing manager and a refusal by the manager itself.
     */
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        if (null == mSensorManager) {
            return false;
        }
        return mSensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }

    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler) {
        if (null == mSensorManager) {
            return false;
        }
        return mSensorManager.registerListener(listener, sensor, samplingPeriodUs, handler);
    }

    /**
     * maxReportLatencyUs is passed through unchanged with the sampling period.
     */
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs) {
        if (null == mSensorManager) {
            return false;
        }
        return mSensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs);
    }

    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler) {
        if (null == mSensorManager) {
            return false;
        }
        return mSensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs, handler);
    }


    /**
     * Without a manager this is a no-op, matching registerListener, which would have registered
     * nothing.
     */
    public void unregisterListener(SensorEventListener listener) {
        if (null == mSensorManager) {
            return;
        }
        mSensorManager.unregisterListener(listener);
    }

    public void unregisterListener(SensorEventListener listener, Sensor sensor) {
        if (null == mSensorManager) {
            return;
        }
        mSensorManager.unregisterListener(listener, sensor);
    }

    /**
     * The fallback builds a new mutable list on each call; otherwise the manager's list is
     * returned as is.
     */
    public List<Sensor> getSensorList(int type) {
        if (null == mSensorManager) {
            return new ArrayList<>();
        }
        return mSensorManager.getSensorList(type);
    }

}

/*
 * A mutable holder for one inertial sample: time, position, altitude, step count, magnetic vector
 * and accuracy, screen state and posture, all public fields set by the constructor.
 */
package com.meituan.mars.android.collector.provider;

public class CollectInertialInfo {

    public long time;
    public double sensorGpsX;
    public double sensorGpsY;
    public double sensorAltitude;
    public boolean isScreenOn;
    public float[] magVec;
    public int stepCount;
    public int magAccuracy;
    public int phonePose;

    /**
     * The parameter order differs from the field order: stepCount comes before magVec.
     */
    public CollectInertialInfo(long time, double sensorGpsX, double sensorGpsY, double sensorAltitude, int stepCount, float[] magVec, int magAccuracy, boolean isScreenOn,int phonePose) {

        this.time = time;
        this.sensorGpsX = sensorGpsX;
        this.sensorGpsY = sensorGpsY;
        this.sensorAltitude = sensorAltitude;
        this.stepCount = stepCount;
        // The array is stored by reference, so later changes by the caller show through here.
        this.magVec = magVec;
        this.magAccuracy = magAccuracy;
        this.isScreenOn = isScreenOn;
        this.phonePose = phonePose;

    }
}

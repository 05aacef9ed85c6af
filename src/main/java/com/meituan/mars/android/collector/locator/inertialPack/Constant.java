/*
 * Integer codes for the phone's posture and the string keys under which an inertial fix's details
 * are stored in a Location's extras Bundle. The trailing comments give the value type that readers
 * of each key expect.
 */
package com.meituan.mars.android.collector.locator.inertialPack;

public class Constant {
    // detailed phone pose
    public static final int POSTURE_NORMAL = 1;
    public static final int POSTURE_LAY_FLAT_UP = 2;
    public static final int POSTURE_LAY_FLAT_DOWN = 3;
    public static final int POSTURE_LAY_BODY_SIDE = 4;
    public static final int POSTURE_OTHER = 5;

    /////////////////////////////////////////////////////////////
    // keys for Location.extras field
    public static final String LOC_KEY_MAGVECTOR = "magVector";     // type: float[3]
    public static final String LOC_KEY_MAGACCURACY = "magAccuracy";  // type: int
    public static final String LOC_KEY_STEP_COUNT = "step_count";   // type: int
    public static final String LOC_KEY_PHONEPOSE = "phonePose";     // type: int
    public static final String LOC_KEY_TIME = "time";     // type: long
    /**
     * Stored as a boolean, read from the screen state when each inertial result is built.
     */
    public static final String LOC_KEY_ISSCREENON = "isScreenOn";

}

// Stand-in for the Mars SDK's Megrez inertial engine manager: the engine is not there, so start fails, there is no
// current location (null) and no altitude (0).
package com.meituan.mars.android.libmain.megrez;

import android.location.Location;
import android.util.Log;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

public final class MegrezManager {
    private MegrezManager() {
    }

    public static boolean start(Location initLocation, double heading, int mode) {
        Log.d("MegrezManager", "inertial engine not available");
        return false;
    }

    public static String stop(String reason) {
        return "not started (" + reason + ")";
    }

    public static InertialLocation getCurrentLocation() {
        return null;
    }

    public static double getAltitude() {
        return 0;
    }
}

// Stand-in for the Mars collector's InertialLocator: the controller over an inertial engine; a stop request is
// logged (the Megrez engine never starts here).
package com.meituan.mars.android.collector.locator;

import android.util.Log;

public class InertialLocator {
    public void stopInertial(String reason) {
        Log.d("InertialLocator", "stop inertial: " + reason);
    }
}

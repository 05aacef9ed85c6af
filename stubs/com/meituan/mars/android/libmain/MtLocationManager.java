// Stand-in for the Mars location SDK's MtLocationManager: receives the locators' results and logs them (nothing is
// sent anywhere).
package com.meituan.mars.android.libmain;

import android.util.Log;

public class MtLocationManager {
    public void onLocationGot(MtLocation location) {
        Log.d("MtLocationManager", "location got: " + location);
    }
}

// Stand-in for the Mars collector's IInertialNav: an inertial navigation engine, started from a known location.
package com.meituan.mars.android.collector.locator;

import android.location.Location;

public interface IInertialNav {
    /** Told of each location the engine works out. */
    interface InertInfoListener {
        void onNewInertialMsgGot(Location location);
    }

    boolean start(Location initLocation);

    void stop(String reason);

    boolean isCoreSensorAvailable();

    void setInertInfoListener(InertInfoListener listener);
}

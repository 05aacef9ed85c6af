// Stand-in for the Mars location SDK's CacheLocationInfoProvider: keeps the last GPS location in memory.
package com.meituan.mars.android.libmain.provider;

import android.location.Location;

public final class CacheLocationInfoProvider {
    private static Location lastGpsLocation;
    private static long lastGpsElapsed;

    private CacheLocationInfoProvider() {
    }

    public static synchronized void setLastGpsCachedLocation(Location location, long elapsedRealtime) {
        lastGpsLocation = location;
        lastGpsElapsed = elapsedRealtime;
    }
}

// Stand-in for the Mars location SDK's InnerLocationProvider: keeps the last location the locators produced (none
// until one arrives).
package com.meituan.mars.android.libmain.provider;

import com.meituan.mars.android.libmain.MtLocation;

public final class InnerLocationProvider {
    private static final InnerLocationProvider INSTANCE = new InnerLocationProvider();
    private volatile MtLocation lastLocation;

    public static InnerLocationProvider getInstance() {
        return INSTANCE;
    }

    public void notifyLocation(MtLocation location) {
        lastLocation = location;
    }
}

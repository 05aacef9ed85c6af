// Stand-in for the Mars location SDK's HeadingProvider: the compass heading source; present and idle (no readings).
package com.meituan.mars.android.libmain.provider;

import android.util.Log;

public final class HeadingProvider {
    private static final HeadingProvider INSTANCE = new HeadingProvider();
    private boolean started;

    public static HeadingProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        started = true;
        Log.d("HeadingProvider", "start (no readings)");
    }

    public synchronized void stop() {
        started = false;
    }
}

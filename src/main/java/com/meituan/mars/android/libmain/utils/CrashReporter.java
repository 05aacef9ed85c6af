package com.meituan.mars.android.libmain.utils;

import android.util.Log;

/** Reports a crash caught on the locator's threads; it goes to the log, nothing is uploaded. */
public class CrashReporter {
    private static final String TAG = "MarsCrash";

    public static void report(Throwable throwable) {
        Log.e(TAG, "caught on locator thread", throwable);
    }
}

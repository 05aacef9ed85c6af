// Stand-in for the Mars location SDK's Alog: writes to android.util.Log only.
package com.meituan.mars.android.libmain.log;

import android.util.Log;

public final class Alog {
    private Alog() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}

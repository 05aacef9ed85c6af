package com.sankuai.ng.commonutils;

import android.os.Looper;

public class ThreadUtils {

    /**
     * True when threadId is the id of the main (UI) thread.
     */
    public static boolean isMainThread(long threadId) {
        return Looper.getMainLooper().getThread().getId() == threadId;
    }
}

/*
 * Writes tagged error-level messages to logcat and, when enableLogan is true, also to Logan.w with
 * 3 as the second argument. The overload that takes a throwable appends the throwable's message.
 * Both overloads put a fixed marker before the tag.
 */
package com.meituan.android.yoda.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dianping.networklog.Logan;

public class LogTracker {

    private static final String LOG_PREFIX = "【YODA】";

    public static void trace(@NonNull String tag, @NonNull String msg, boolean enableLogan) {
        Log.e(LOG_PREFIX + tag, msg);

        if (!enableLogan) {
            return;
        }
        Logan.w(LOG_PREFIX + tag + " " + msg, 3);
    }

    public static void trace(@NonNull String tag, @NonNull String msg, @NonNull Throwable throwable, boolean enableLogan) {
        String message = msg + ", throwable = " + throwable.getMessage();
        Log.e(LOG_PREFIX + tag, message);

        if (!enableLogan) {
            return;
        }
        Logan.w(LOG_PREFIX + tag + " " + message, 3);
    }
}

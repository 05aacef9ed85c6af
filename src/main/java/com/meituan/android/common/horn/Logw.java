/*
 * Forwards log calls to android.util.Log only while Horn.isDebug is true; otherwise each call
 * writes nothing and returns -1. The v, d, i, w and e methods match the Log levels of the same
 * letters, each with a message-only form and a message-plus-Throwable form, and pass Log's return
 * value straight back.
 */
package com.meituan.android.common.horn;

import android.util.Log;

//定义Horn日志输出类
class Logw {
    static final String TAG = "HORN_DEBUG";

    /**
     * Log returns the number of bytes written, which is never negative, so the -1 lets a caller
     * tell a suppressed call from one that Log handled.
     */
    static int v(String tag, String msg) {
        if (Horn.isDebug) {
            return Log.v(tag, msg);
        } else {
            return -1;
        }
    }

    static int v(String tag, String msg, Throwable tr) {
        if (Horn.isDebug) {
            return Log.v(tag, msg, tr);
        } else {
            return -1;
        }
    }

    static int d(String tag, String msg) {
        if (Horn.isDebug) {
            return Log.d(tag, msg);
        } else {
            return -1;
        }
    }

    static int d(String tag, String msg, Throwable tr) {
        if (Horn.isDebug) {
            return Log.d(tag, msg, tr);
        } else {
            return -1;
        }
    }

    static int i(String tag, String msg) {
        if (Horn.isDebug) {
            return Log.i(tag, msg);
        } else {
            return -1;
        }
    }

    static int i(String tag, String msg, Throwable tr) {
        if (Horn.isDebug) {
            return Log.i(tag, msg, tr);
        } else {
            return -1;
        }
    }

    static int w(String tag, String msg) {
        if (Horn.isDebug) {
            return Log.w(tag, msg);
        } else {
            return -1;
        }
    }

    static int w(String tag, String msg, Throwable tr) {
        if (Horn.isDebug) {
            return Log.w(tag, msg, tr);
        } else {
            return -1;
        }
    }

    static int e(String tag, String msg) {
        if (Horn.isDebug) {
            return Log.e(tag, msg);
        } else {
            return -1;
        }
    }

    /**
     * The error level is gated like the others, so even failures with a Throwable are silent when
     * not in debug mode.
     */
    static int e(String tag, String msg, Throwable tr) {
        if (Horn.isDebug) {
            return Log.e(tag, msg, tr);
        } else {
            return -1;
        }
    }
}

package com.dianping.znct.holy.printer.core.utils;

/**
 * Debug lines of the printer framework, through CLog under one tag.
 */
public class PrinterLog {
    private static final String TAG = "PrinterLog";

    public static void d(String message) {
        CLog.i(TAG, message);
    }
}

/*
 * Saves and reads one integer print count through PreferencesUtils under a single fixed key.
 */
package com.dianping.horai.printer.phoneprinter;

import android.content.Context;

import com.dianping.horai.base.utils.PreferencesUtils;

public class PrinterUtils {
    private static final String PRINT_COUNT_KEY = "com_dianping_print_count";
    public static void setPrintCount(Context context, int printCount) {
        PreferencesUtils.putInt(context, PRINT_COUNT_KEY, printCount);
    }

    public static int getPrintCount(Context context) {
        // Before any setPrintCount call this returns the default of 1.
        return PreferencesUtils.getInt(context, PRINT_COUNT_KEY, 1);
    }
}

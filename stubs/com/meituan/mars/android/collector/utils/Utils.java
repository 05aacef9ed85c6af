// Stand-in for the Mars collector's Utils: airplane mode, cell location kind, and its log lines (android.util.Log).
package com.meituan.mars.android.collector.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

public final class Utils {
    private static final String TAG = "MarsCollector";

    private Utils() {
    }

    public static boolean airPlaneModeOn(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** 1: GSM, 2: CDMA, 0: unknown. */
    public static int getCellLocT(CellLocation location, Context context) {
        if (location instanceof GsmCellLocation) {
            return 1;
        }
        if (location instanceof CdmaCellLocation) {
            return 2;
        }
        return 0;
    }

    public static void printE(Throwable e) {
        Log.w(TAG, String.valueOf(e));
    }

    public static void writeCat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        Log.d(TAG, sb.toString());
    }

    /** level "e" or "w" logs at that level, anything else at debug. */
    public static void writeCat(String message, boolean force, String level) {
        if ("e".equals(level)) {
            Log.e(TAG, message);
        } else if ("w".equals(level)) {
            Log.w(TAG, message);
        } else {
            Log.d(TAG, message);
        }
    }
}

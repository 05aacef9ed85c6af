package com.dianping.crashreport;

import android.util.Log;

/**
 * Hands a crash report on for upload. There is no crash server: the report goes to the log and is
 * kept, so the caller's backup file stays in place (deleteReport is not called).
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    /** Called once the report has been delivered, so its local copy can go. */
    public interface ReportInterface {
        void deleteReport();
    }

    public static void report(int crashType, String report, Strategy strategy, boolean debug, ReportInterface callback) {
        if (report == null || strategy == null || !strategy.isSwitcherOn(crashType)) {
            return;
        }
        Log.e(TAG, "crash type " + crashType + (debug ? " (debug)" : "") + ", not uploaded: " + report);
    }
}

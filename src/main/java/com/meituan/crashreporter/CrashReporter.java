package com.meituan.crashreporter;

import android.content.Context;
import android.util.Log;

import com.meituan.crashreporter.crash.CrashReportStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches the app's uncaught Java exceptions: each one the config's strategy lets through is
 * written to the log as a report (nothing is uploaded), the listener is told, and the previous
 * handler then runs as before.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";
    private static final CrashReporter INSTANCE = new CrashReporter();
    private static volatile CrashReportListener reportListener;

    private volatile CrashReporterConfig config;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public static void setReportListener(CrashReportListener listener) {
        reportListener = listener;
    }

    public synchronized CrashReporter init(Context context, CrashReporterConfig crashReporterConfig) {
        if (config != null || crashReporterConfig == null) {
            return this;
        }
        config = crashReporterConfig;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                report(throwable, thread == android.os.Looper.getMainLooper().getThread());
            } catch (Throwable ignore) {
                // a failing report must not hide the crash
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        return this;
    }

    void report(Throwable throwable, boolean mainThread) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        String stackTrace = trace.toString();
        CrashReporterConfig current = config;
        CrashReportStrategy strategy = current == null ? null : current.getCrashReportStrategy();
        if (strategy != null && !strategy.needReport(stackTrace, mainThread)) {
            return;
        }
        CrashReportListener listener = reportListener;
        try {
            JSONObject report = new JSONObject();
            report.put("crashTime", String.valueOf(System.currentTimeMillis()));
            report.put("userId", current == null ? "" : current.getUserId());
            report.put("mainThread", mainThread);
            report.put("stackTrace", stackTrace);
            Log.e(TAG, "crash report (not uploaded): " + report);
            if (listener != null) {
                listener.onSuccess(report);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }
}

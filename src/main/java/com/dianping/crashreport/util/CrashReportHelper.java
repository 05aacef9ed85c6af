/*
 * Captures uncaught exceptions process-wide and turns them into crash reports for a remote
 * service. Loading the class installs CrashHandler as the default handler and keeps the previous
 * one, but initialize must then supply the Application and report data, because the handler, the
 * 24-hour rate limit and the send path all read those static fields. On a crash the handler writes
 * a JSON report to reportFile and a plain-text copy to reportBakFile, and tries to send at once.
 * It then either kills the process for out-of-memory errors or forwards the crash to the saved
 * handler. sendCrash uploads a leftover reportFile and lets the HTTP service delete it, and
 * sendANRCrash builds and sends an ANR report under the same rate limit.
 */
package com.dianping.crashreport.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.crashreport.http.CrashReportHttpService;
import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.logreportswitcher.LogReportSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class for caught unknown crash handling: buffer crash report to local file {@link #reportFile}, provide functions send
 * crash report to remote server, etc.
 */
@SuppressWarnings("unused")
public class CrashReportHelper {

    static final public String TAG = CrashReportHelper.class.getSimpleName();

    /**
     * SharedPreferences file holding baseReportTime and reportCount, the two values isReportOn
     * uses to cap reports per 24-hour window.
     */
    private static final String CRASH_PREFERENCES = "crash_preferences";

    // max count of report throw a restriction of 24 hours
    private static int MAX_CRASH_COUNT = 5;

    private static final CrashHandler unknownCrashHandler;

    /**
     * handle crash report to this file before sending to server
     */
    public static File reportFile;

    /**
     * Plain-text copy of the last crash (header fields, stack trace, schema history), written next
     * to reportFile and read back by getReportBak.
     */
    public static File reportBakFile;

    private static BaseCrashReportData mCrashReportData;

    static {
        // Runs at class load, before initialize, and saves the previous handler so CrashHandler
        // can forward to it. defaultHandler is declared further down with no initializer, so this
        // assignment is not overwritten.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        unknownCrashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(unknownCrashHandler);
    }

    private static Application application;

    private static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * initialize helper class
     *
     * @param application
     */
    public static void initialize(Application application, BaseCrashReportData crashReportData) {
        // A non-null reportFile is the initialized flag, so later calls keep the first Application
        // and report data.
        if (CrashReportHelper.reportFile != null) {
            // already initialized
            return;
        }
        CrashReportHelper.application = application;
        CrashReportHelper.mCrashReportData = crashReportData;
        reportFile = new File(application.getFilesDir(), "crash_report");
        reportBakFile = new File(application.getFilesDir(), "crash_report.bak");

        // Flag file created by CrashHandler when the previous run died of OutOfMemoryError; its
        // modification time marks that crash.
        File outOfMemoryFile = new File(reportFile.getParent(), "out_of_memory");
        if (outOfMemoryFile.exists()) {
            lastOutOfMemoryMills = outOfMemoryFile.lastModified();
            // 删除标志
            outOfMemoryFile.delete();
        }

        // warn in debug builds when the last run died of OOM within the last 10 seconds
        if (lastOutOfMemoryMills + 10000 > System.currentTimeMillis() && crashReportData.isDebug()) {
            // Example: flag modified at T and start-up at T+4000 ms gives T+10000 > T+4000, so the
            // toast shows; at T+12000 ms it does not.
            Toast.makeText(application, "内存不足", Toast.LENGTH_LONG).show();
        }
        // The timestamp only serves the check above and is cleared afterwards.
        lastOutOfMemoryMills = 0;
    }

    public static long lastOutOfMemoryMills = 0;

    /**
     * Walks the cause chain from t and reports whether any link is an OutOfMemoryError.
     */
    private static boolean hasOutOfMemoryError(Throwable t) {
        if (t == null) {
            return false;
        }
        Throwable current = t, cause = t.getCause();
        for (int i = 0; i < 15; i++) {
            if (current instanceof OutOfMemoryError) {
                return true;
            }
            // A null cause, or a cause equal to the current throwable, ends the walk; the 15-step
            // cap bounds longer cause cycles.
            if (cause != null && cause != current) {
                current = cause;
                cause = cause.getCause();
            } else {
                break;
            }
        }

        return false;
    }

    /**
     * True only after initialize, while a report file is waiting, and when the remote switch
     * enables "crash" reporting for this app id.
     */
    public static boolean isAvailable() {
        return reportFile != null && reportFile.exists() && LogReportSwitcher.instance().isLogReport("crash", mCrashReportData.getAppId());
    }

    /**
     * get report content read from {@link #reportFile}
     */
    public static String getReport() {
        if (reportFile == null) {
            return null;
        }
        FileInputStream inputStream = null;
        String reportString = null;
        try {
            inputStream = new FileInputStream(reportFile);
            // Reports over 64000 bytes are not read and yield null, as does a missing file, whose
            // IOException is caught.
            if (inputStream.available() <= 64000) {
                // not too large report
                byte[] report = new byte[inputStream.available()];
                inputStream.read(report);
                reportString = new String(report);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reportString;
    }

    /**
     * Same reading and size cap as getReport, applied to the plain-text copy, and any Exception is
     * caught.
     */
    public static String getReportBak() {
        if (reportBakFile == null) {
            return null;
        }
        FileInputStream inputStream = null;
        String reportString = null;
        try {
            inputStream = new FileInputStream(reportBakFile);
            if (inputStream.available() <= 64000) {
                // not too large report
                byte[] report = new byte[inputStream.available()];
                inputStream.read(report);
                reportString = new String(report);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reportString;
    }

    /**
     * Returns false when not initialized or when the delete fails.
     */
    public static boolean deleteCrashReport() {
        if (reportFile == null) {
            return false;
        }
        return reportFile.delete();
    }

    public static void sendCrash() {
        if (!isAvailable()) {
            return;
        }
        // Uploads the stored JSON and leaves deletion to the callback, so the file stays on disk
        // until the service calls deleteReport.
        CrashReportHttpService.sendCrash(getReport(), new CrashReportHttpService.ReportInterface() {
            @Override
            public void deleteReport() {
                CrashReportHelper.deleteCrashReport();
            }
        });
    }

    /**
     * Rate limit: each call that returns true counts one report in the current 24-hour window.
     * Trace: first call starts a window with count 1; calls at counts 1 to 4 raise it to 5 and
     * pass; the next call in the window sees 5 >= MAX_CRASH_COUNT and returns false.
     */
    public static boolean isReportOn() {
        SharedPreferences preferences = application.getSharedPreferences(CRASH_PREFERENCES, Context.MODE_PRIVATE);
        long current = System.currentTimeMillis();
        long baseTime = preferences.getLong("baseReportTime", 0);
        int reportCount = preferences.getInt("reportCount", 0);
        SharedPreferences.Editor editor = preferences.edit();
        long diff = current - baseTime;
        // current - base < 24 hours
        if (diff > 0L && diff < 24L * 3600 * 1000) {
            // Debug builds bypass the cap but still increment the counter.
            if ((!mCrashReportData.isDebug()) && reportCount >= MAX_CRASH_COUNT) {
                return false;
            } else {
                editor.putInt("reportCount", ++reportCount);
                editor.apply();
                return true;
            }
        } else {
            // Reached on first use (baseTime 0), after 24 hours, or when the clock is earlier than
            // baseTime (diff <= 0); a new window starts with this report counted as 1.
            editor.putLong("baseReportTime", current);
            editor.putInt("reportCount", 1);
            editor.apply();
            return true;
        }
    }

    /**
     * Replaces the handler that CrashHandler forwards non-out-of-memory crashes to.
     */
    public static void setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    /**
     * thisTime supplies the optional "reason" for the report title and is appended whole as the
     * ANR message.
     */
    public static void sendANRCrash(String stackTrace, Map<String, String> thisTime) {
        if (mCrashReportData.getUserInfo() == null) {
            return;
        }
        try {
            // Only non-debug builds whose user-agent contains this marker send ANR reports; every
            // other case returns silently.
            if (mCrashReportData.isDebug() || !mCrashReportData.getUserInfo().getString("user-agent").contains("om_sd_360cpc0ssw")) {
                return;
            }
            // isReportOn is evaluated first, so it uses up one report of the window even when
            // isAnrOn then returns false.
            if (isReportOn() && isAnrOn()) {
                JSONObject jsonObject = CrashReportHttpService.getCrashObject(mCrashReportData, null,
                        thisTime.get("reason") == null ? "anr exception" : ("测试一下新的anr detail" + thisTime.get("reason")));
                StringBuilder sb = buildCrashContent(stackTrace, jsonObject, thisTime);
                CrashReportHttpService.setCrashContent(jsonObject, sb.toString());
                CrashReportHttpService.sendCrash(jsonObject.toString(), null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            NovaCodeLog.e(CrashReportHelper.class, e.toString());
        }
    }

    /**
     * Produces the same text layout CrashHandler writes: UUID separator, one key=value line per
     * JSON field, then message, stack trace and schema history.
     */
    private static StringBuilder buildCrashContent(String stackTrace, JSONObject jsonObject, Map<String, String> thisTime) throws JSONException {
        StringBuilder builder = new StringBuilder("");
        builder.append("===============================" + UUID.randomUUID().toString() + "============================\n");
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            builder.append(key + "=" + jsonObject.getString(key) + "\n");
        }
        builder.append("\n");
        builder.append("Application Not Responding message=" + thisTime.toString());
        builder.append("\n").append("\n").append(stackTrace).append("\n").append("\n")
                .append("Url Schema history full:\n")
                .append(mCrashReportData.getSchemas() + "\n");

        return builder;
    }

    /**
     * Remote switch for "anr" reports, keyed by the app id as a string.
     */
    public static boolean isAnrOn() {
        return LogReportSwitcher.instance().isLogReport("anr", String.valueOf(mCrashReportData.getAppId()));
    }

    /**
     * Default uncaught-exception handler installed by the static block; it records the crash,
     * tries to send it, then ends the process or delegates.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public final void uncaughtException(Thread thread, Throwable throwable) {
            PrintWriter pw = null;
            StringWriter writer = null;
            PrintWriter reportWriter = null, reportBakWriter = null;
            boolean needExit = false;
            try {
                // This return still runs the finally block, so the crash is still forwarded to
                // defaultHandler.
                if (!isReportOn() || reportFile == null) {
                    return;
                }

                // Out-of-memory crashes kill the process in finally instead of reaching
                // defaultHandler, and leave a flag file for the next start.
                needExit = CrashReportHelper.hasOutOfMemoryError(throwable);
                if (needExit) {
                    // flag file checked by initialize() on the next start
                    File outOfMemoryErrorFile = new File(reportFile.getParent(), "out_of_memory");
                    // Deleting first makes createNewFile produce a fresh file, so its modification
                    // time reflects this crash and not an older one.
                    outOfMemoryErrorFile.delete();
                    outOfMemoryErrorFile.createNewFile();
                }

                JSONObject jsonObject = CrashReportHttpService.getCrashObject(mCrashReportData, thread.getName(), throwable.toString());
                pw = new PrintWriter(writer = new StringWriter());
                pw.println("===============================" + UUID.randomUUID().toString() + "============================");
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jsonObject.getString(key);
                    pw.println(key + "=" + value);
                }
                pw.println();
                throwable.printStackTrace(pw);
                pw.println();
                pw.println();
                pw.println("Url Schema history full:");
                pw.println(CrashReportHelper.mCrashReportData.getSchemas());

                // The text is attached to the JSON; reportFile gets the JSON that sendCrash
                // uploads, and reportBakFile gets the plain text.
                CrashReportHttpService.setCrashContent(jsonObject, writer.toString());
                reportWriter = new PrintWriter(reportFile, "utf-8");
                reportWriter.print(jsonObject.toString());
                reportWriter.flush();

                reportBakWriter = new PrintWriter(reportBakFile, "utf-8");
                reportBakWriter.print(writer.toString());
                reportBakWriter.flush();

                // try to send early crash
                CrashReportHelper.sendCrash();
            } catch (Throwable throwable2) {

                // Any failure while reporting is swallowed so that finally still closes the
                // writers and ends or forwards the crash.
                throwable2.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (pw != null) {
                    pw.close();
                }
                if (reportWriter != null) {
                    reportWriter.close();
                }
                if (reportBakWriter != null) {
                    reportBakWriter.close();
                }
                // needExit stays false if the early return or a failure came before the
                // out-of-memory check, so those crashes go to defaultHandler.
                if (needExit) {
                    Process.killProcess(Process.myPid());
                } else {
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, throwable);
                    }
                }
            }
        }
    }
}

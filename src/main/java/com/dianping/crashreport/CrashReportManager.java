package com.dianping.crashreport;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Utils.LogLog;
import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.networklog.Logan;
import com.dianping.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Static holder. initialize must run before sendCrash, because sendCrash reads strategy and
 * baseCrashReportData without null checks.
 */
public class CrashReportManager {

    public static final String TAG = CrashReportManager.class.getSimpleName();

    /**
     * 最后一次内存不足发生的时间
     */
    public static long lastOutOfMemoryMills = 0;


    /**
     * 崩溃日志文件
     */
    public static File reportFile;

    /**
     * 崩溃日志备份文件
     */
    public static File reportBakFile;

    /**
     * Jni崩溃日志文件
     */
    public static File jniReportFile;

    /**
     * jni崩溃日志备份文件
     */
    public static File jniReportBakFile;

    private static BaseCrashReportData baseCrashReportData;

    private static Application application;
    private static Strategy strategy;

    public static void initialize(Application application, BaseCrashReportData data) {
        initialize(application, data, new DefaultStrategy());
    }

    /**
     * 初始化CrashReport
     *
     * @param mApplication 应用的Application 对象
     * @param data 崩溃上报所需的参数
     * @param mStrategy 用于控制日志逻辑的Strategy
     */
    public static void initialize(Application mApplication, BaseCrashReportData data, Strategy mStrategy) {
        // All three arguments are required; a null in any of them fails here instead of at crash
        // time.
        if (mApplication == null || data == null || mStrategy == null) {
            throw new NullPointerException("params cannot be null");
        }
        application = mApplication;
        baseCrashReportData = data;
        strategy = mStrategy;

        // File paths are fixed once per process. Later initialize calls only replace application,
        // data and strategy, and never re-read the out_of_memory marker.
        if(reportFile == null) {
            reportFile = new File(application.getFilesDir(), "crash_report");
            reportBakFile = new File(application.getFilesDir(), "crash_report.bak");
            // The marker's modification time is taken as the OOM time, and the file is deleted, so
            // each marker is seen at most once.
            File file = new File(reportFile.getParent(), "out_of_memory");
            if (file.exists()) {
                lastOutOfMemoryMills = file.lastModified();
                file.delete();
            }
            // The toast shows only in debug mode, and only when the marker is less than 10000 ms
            // (10 s) old at startup.
            if (lastOutOfMemoryMills + 10000 > System.currentTimeMillis() && baseCrashReportData.isDebug()) {
                Toast.makeText(mApplication, "内存不足", Toast.LENGTH_LONG).show();
            }
            // Reset, so the value is used only by the check above.
            lastOutOfMemoryMills = 0;
        }

        if (jniReportFile == null) {
            jniReportFile = new File(application.getFilesDir(), "jni_crash_report");
            jniReportBakFile = new File(application.getFilesDir(), "jni_crash_report.bak");
        }
    }

    /**
     * crash report 文件是否存在
     *
     * @param reportType 取值：1 崩溃日志，2 Jni崩溃日志，3 无需文件（始终可用）
     * @return 是否存在
     */
    public static boolean isReportFileAvailable(int reportType) {
        // Type 3 needs no file and is always available. Unknown types return false, as do types 1
        // and 2 before initialize.
        boolean flag = false;
        if (reportType == 1) {
            flag = reportFile != null && reportFile.exists();
        } else if (reportType == 2) {
            flag = jniReportFile != null && jniReportFile.exists();
        } else if (reportType == 3) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获取CrashReport日志内容
     *
     * @param reportType 日志类型：1 崩溃日志，2 Jni崩溃日志，3 崩溃日志备份，4 Jni崩溃日志备份
     * @return 日志内容
     */
    public static String getReport(int reportType) {
        String report = null;
        File file = null;
        if (reportType == 1) {
            file = reportFile;
        } else if (reportType == 2) {
            file = jniReportFile;
        } else if (reportType == 3) {
            file = reportBakFile;
        } else if (reportType == 4) {
            file = jniReportBakFile;
        }
        if (file != null && file.exists()) {
            FileInputStream fileInput = null;
            try {
                fileInput = new FileInputStream(file);
                // available() serves as the file size here. Files over 64000 bytes return null and
                // are not read.
                if(fileInput.available()>64*1000)
                    return report;
                byte[] b = new byte[fileInput.available()];
                fileInput.read(b);
                // Decoded with the platform default charset.
                report = new String(b);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInput != null) {
                    try {
                        fileInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return report;
    }


    /**
     * 删除CrashReport日志文件
     *
     * @param reportType 日志类型：1 崩溃日志，2 Jni崩溃日志
     * @return 是否删除成功
     */
    public static boolean deleteCrashReport(int reportType) {
        // Only the main files are deleted; the .bak copies stay. Other types return false.
        boolean flag = false;
        if (reportType == 1) {
            if (reportFile != null)
                flag = reportFile.delete();
        } else if (reportType == 2) {
            if (jniReportFile != null) {
                flag = jniReportFile.delete();
            }
        }
        return flag;
    }

    /**
     * Returns the first line, so "NPE\n at ..." gives "NPE". With no newline the result is capped
     * at 100 chars: 250 chars give 100. A first line longer than 100 chars is kept whole. A null
     * log throws.
     */
    public static String getReasonByLog(String log) {
        int length = 100;
        if (log.indexOf("\n") != -1) {
            length = log.indexOf("\n");
        } else if (length >= log.length()) {
            length = log.length();
        }
        return log.substring(0, length);
    }

    /***
     * 基于发生的异常原因生成崩溃日志记录文件，并填充header参数，用于上传
     * @param crashType 取值：1 崩溃，2 Jni崩溃，3 只上传header
     * @param content   异常原因
     * @param threadName  当前线程名
     */
    public static void sendCrash(final int crashType, final String content, final String threadName) {
        // Both the switch and the strategy must agree; otherwise the crash is only logged as
        // dropped.
        if (strategy.isSwitcherOn(crashType)
                && strategy.needReport(crashType, baseCrashReportData.isDebug() , application)) {
            String uuid = UUID.randomUUID().toString();
            NovaCodeLog.e(CrashReportManager.class, "report = true, uuid = " + uuid);
            String reason = getReasonByLog(content);
            try {
                JSONObject header = ReportDataFactory.buildCrashHeader(crashType,baseCrashReportData, threadName, reason);
                ReportDataFactory.setUuid(header, uuid);
                String report = ReportDataFactory.buildCrashContent(baseCrashReportData, header, content);
                // The full report goes to Logan and is flushed before any file write, so it is
                // recorded even if the backup or upload fails.
                Logan.w(report, 7);
                Logan.appenderFlush();
                // For types 1 and 2 the main file now holds only the header JSON, which is what
                // getReport sends below.
                backupCrashLog(crashType, header, report);

                Log.i(TAG, "CrashUUID=" + uuid);

                if (isReportFileAvailable(crashType)) {
                    // Type 3 uploads the header directly and gets no delete callback. Types 1 and
                    // 2 delete the main file from the callback.
                    CrashReporter.report(crashType, crashType == 3 ? header.toString() : getReport(crashType), strategy, baseCrashReportData.isDebug(), crashType == 3 ?  null : new CrashReporter.ReportInterface() {
                        @Override
                        public void deleteReport() {
                            boolean del = deleteCrashReport(crashType);
                            if(del){
                                LogLog.i(TAG,"------->删除文件成功");
                            }else{
                                LogLog.i(TAG,"------->删除文件失败");
                                NovaCodeLog.e(CrashReportManager.class, "上传文件成功以后删除备份文件失败");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else //drop
        {
            NovaCodeLog.e(CrashReportManager.class, "report = false, crashType = " + crashType);
        }
    }

    /**
     * Only types 1 and 2 are written. The header goes to the main file and the full report to the
     * .bak file.
     */
    private static void backupCrashLog(int type, JSONObject header, String report) {
        if (type == 1 || type == 2) {
            File file = null;
            File bakFile = null;
            if (type == 1) {
                file = reportFile;
                bakFile = reportBakFile;
            } else if (type == 2) {
                file = jniReportFile;
                bakFile = jniReportBakFile;
            }

            FileUtils.writeFile(file, header.toString());
            FileUtils.writeFile(bakFile, report);
        }
    }

    /***
     * 上传Crash日志文件
     */
    public static void sendCrash() {
        // Re-sends whatever main files remain from earlier runs. A missing or oversized file
        // reaches CrashReporter as null.
        if (strategy.isSwitcherOn(1)) {
            CrashReporter.report(1, getReport(1), strategy, baseCrashReportData.isDebug(), new CrashReporter.ReportInterface() {
                @Override
                public void deleteReport() {
                    deleteCrashReport(1);
                }
            });
        }
        if (strategy.isSwitcherOn(2)) {
            CrashReporter.report(2, getReport(2), strategy, baseCrashReportData.isDebug(), new CrashReporter.ReportInterface() {
                @Override
                public void deleteReport() {
                    deleteCrashReport(2);
                }
            });
        }
    }
}

/*
 * Funnels network-monitor messages and exceptions into a single two-sink writer: every overload
 * ends in log(tag, msg), which sends the text to Logcat at debug level and to Logan with a fixed
 * log type, prefixed by the calling thread's id. Throwables are first turned into full stack-trace
 * text and then joined to any message with a tab.
 */
package com.meituan.mquic.base.util;

import android.util.Log;

import com.dianping.networklog.Logan;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetMonitorLog {

    /**
     * Tag used by the overloads that take no tag.
     */
    private static String TAG_DEFAULT = "NetMonitor";

    public static void log(String msg) {
        log(TAG_DEFAULT, msg);
    }

    public static void log(Throwable throwable) {
        log(TAG_DEFAULT, throwable);
    }

    public static void log(String tag, Throwable throwable) {
        log(tag, "", throwable);
    }

    /**
     * A null or empty message is skipped, as is an empty trace, and the tab is added only when
     * both are present; e.g. msg "timeout" with an exception gives "timeout\t<trace>", while a
     * null throwable leaves just "timeout".
     */
    public static void log(String tag, String msg, Throwable throwable) {
        StringBuffer buffer = new StringBuffer();
        boolean msgExist = false;
        if (isNotEmpty(msg)) {
            buffer.append(msg);
            msgExist = true;
        }
        String stackMsg = getStackTraceString(throwable);
        if (isNotEmpty(stackMsg)) {
            if (msgExist) {
                buffer.append("\t");
            }
            buffer.append(stackMsg);
        }
        log(tag, buffer.toString());
    }

    private static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    private static final int QUIC_LOGAN_TYPE = 44;

    /**
     * 输出到 Logcat 并写入 Logan 日志
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        // The Logan entry reads like "NetMonitor [tid: 12] --> msg".
        Logan.w(String.format("%s %s", tag, logWrapperThreadInfo(msg)), QUIC_LOGAN_TYPE);
    }

    /**
     * 获取堆栈信息
     */
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        } catch (Throwable th) {
        } finally {
            pw.close();
        }
        return "";
    }

    /**
     * 给文案加上线程信息
     */
    private static String logWrapperThreadInfo(String msg) {
        String threadInfo = "tid: " + Thread.currentThread().getId();
        String preInfo = "[" + threadInfo + "] --> ";
        return preInfo + msg;
    }
}

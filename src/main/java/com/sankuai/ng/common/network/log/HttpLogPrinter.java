/*
 * Buffers request log text per thread and writes it out as one info entry. Each thread gets its
 * own StringBuilder from the ThreadLocal. The addLog calls append lines to that buffer, saveLog
 * writes the whole buffer under TAG and then starts a fresh one, and clearOldLog throws away
 * whatever the thread had gathered. The debug flag is a plain static shared by all threads; it is
 * only stored and returned here.
 */
package com.sankuai.ng.common.network.log;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.commonutils.StringUtils;

/**
 * 记录每次整个请求的生命周期
 * 缓存了每个请求的日志
 */
public final class HttpLogPrinter {

    private static final String TAG = "HTTP|HttpLogPrinter";

    /**
     * Because the buffer is per thread, requests running on different threads never mix their
     * lines. The first get() on a thread creates a buffer with room for 1024 chars.
     */
    private static ThreadLocal<StringBuilder> logStringBuilder = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder(1024);
        }
    };

    private static boolean isDebug = false;

    private HttpLogPrinter() {
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void addLog(String logContent) {
        if (StringUtils.isEmpty(logContent)) {
            return;
        }
        // Every entry starts with a newline, so the saved text begins with a line break and shows
        // one entry per line.
        logStringBuilder.get().append("\n");
        logStringBuilder.get().append(logContent);
    }

    /**
     * 将所有参数拼接为一行日志
     */
    public static void addLog(Object... logObjects) {
        if (logObjects == null || logObjects.length == 0) {
            return;
        }
        logStringBuilder.get().append("\n");
        // The objects are appended with no separator. For example, addLog("code=", 200) adds the
        // line code=200, and a null element is written as null.
        for (int i = 0; i < logObjects.length; i++) {
            logStringBuilder.get().append(logObjects[i]);
        }
    }

    public static void clearOldLog() {
        logStringBuilder.set(new StringBuilder(1024));
    }

    public static void saveLog() {
        if (!StringUtils.isEmpty(logStringBuilder.get().toString())) {
            LogHelper.i(TAG, logStringBuilder.get().toString());
        }
        // The buffer is replaced even when it was empty, so each save always leaves the thread
        // with a clean buffer.
        logStringBuilder.set(new StringBuilder());
    }

}

/*
 * Static shortcuts that forward each level to the logger held by LoggerManager, always passing
 * LogUtil.class as the class, so a class-based tag shows LogUtil rather than the caller.
 */
package com.meituan.pos.holygrail.log;

import com.meituan.pos.holygrail.logger.ILogger;
import com.meituan.pos.holygrail.logger.LoggerManager;

@SuppressWarnings("unused")
public class LogUtil {

    /**
     * Looked up on every call, so a logger installed later through LoggerManager.init takes effect
     * at once.
     */
    private static ILogger getLogger() {
        return LoggerManager.getInstance();
    }

    public static void e(String tag, String message) {
        getLogger().e(LogUtil.class, tag, message);
    }

    public static void w(String tag, String message) {
        getLogger().w(LogUtil.class, tag, message);
    }

    public static void d(String tag, String message) {
        getLogger().d(LogUtil.class, tag, message);
    }

    public static void i(String tag, String message) {
        getLogger().i(LogUtil.class, tag, message);
    }

    public static void v(String tag, String message) {
        getLogger().v(LogUtil.class, tag, message);
    }
}

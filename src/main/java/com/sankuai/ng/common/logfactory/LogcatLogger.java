/*
 * Writes log entries to Android Logcat, mapping each LogLevel to the matching Log method and
 * appending any throwable's stack trace to the message.
 */
package com.sankuai.ng.common.logfactory;

import android.text.TextUtils;
import android.util.Log;

import com.sankuai.ng.common.log.ILogger;
import com.sankuai.ng.common.log.LogLevel;

/**
 * 打印到logcat的默认实现类
 *
 */
public class LogcatLogger implements ILogger {

    public void log(LogLevel level, String tag, String msg, Throwable throwable) {
        // An empty or null tag is replaced by a fixed default tag.
        if (TextUtils.isEmpty(tag)) {
            tag = "MeituanErp";
        }

        // Log.getStackTraceString returns an empty string for a null throwable, so the message is
        // left unchanged when there is no exception.
        String logMsg = msg + Log.getStackTraceString(throwable);

        switch (level) {

            // MONITOR has no Logcat level of its own and is written at debug level.
            case DEBUG:
            case MONITOR:
                Log.d(tag, logMsg);
                break;
            case INFO:
                Log.i(tag, logMsg);
                break;
            case WARN:
                Log.w(tag, logMsg);
                break;
            case ERROR:
                Log.e(tag, logMsg);
                break;
            case VERBOSE:
                Log.v(tag, logMsg);
                break;
            default:
                //不该走到这里
                break;
        }
    }

    @Override
    public void log(LogLevel level, String tag, Object... args) {
        // Joins the arguments with single spaces, for example ("load", 3) becomes "load 3", and
        // logs them with no throwable.
        log(level, tag, TextUtils.join(" ", args), null);
    }

    @Override
    public boolean isTraceEnabled(LogLevel level) {
        // Every level is reported as enabled.
        return true;
    }
}

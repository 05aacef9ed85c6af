/*
 * Static entry point for logging: each of the v, d, i, w, e and m families fixes a level (verbose,
 * debug, info, warn, error, monitor) and hands the tag and message to every registered logger.
 * Loggers arrive through setLogFactory, which stores each factory's logger in a concurrent map
 * keyed by the factory's class name, so logging from any thread can overlap with registration.
 * Before any factory is set, log calls do nothing. Filtering by level is left to each logger.
 */
package com.sankuai.ng.common.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc 日志帮助类
 */
@SuppressWarnings("ALL")
public final class LogHelper {

    /**
     * Tag used by the overloads that take only a message.
     */
    private static final String DEFAULT_LOG_TAG = "MeituanErp";

    /**
     * Keyed by factory class name, so registering another factory of the same class replaces the
     * earlier logger.
     */
    private static Map<String, ILogger> sLoggers = new ConcurrentHashMap<>();

    private LogHelper() {
    }


    public static void v(String msg) {
        v(LogHelper.DEFAULT_LOG_TAG, msg);
    }

    public static void v(String tag, String msg) {
        // The null throwable travels as a second argument; the loggers shown skip null arguments,
        // so only the message is printed.
        v(tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        print(LogLevel.VERBOSE, tag, msg, throwable);
    }


    /**
     * With a String tag and one String message the (String, String) overload wins; this varargs
     * form is picked for other mixes, such as v("Net", "code", 200).
     */
    public static void v(String tag, Object... msgs) {
        print(LogLevel.VERBOSE, tag, msgs);
    }


    public static void d(String msg) {
        d(LogHelper.DEFAULT_LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        print(LogLevel.DEBUG, tag, msg, throwable);
    }

    public static void d(String tag, Object... msgs) {
        print(LogLevel.DEBUG, tag, msgs);
    }


    public static void i(String msg) {
        i(LogHelper.DEFAULT_LOG_TAG, msg);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        print(LogLevel.INFO, tag, msg, throwable);
    }

    public static void i(String tag, Object... msgs) {
        print(LogLevel.INFO, tag, msgs);
    }

    public static void w(String msg) {
        w(LogHelper.DEFAULT_LOG_TAG, msg);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        print(LogLevel.WARN, tag, msg, throwable);
    }

    public static void w(String tag, Object... msgs) {
        print(LogLevel.WARN, tag, msgs);
    }

    public static void e(String msg) {
        e(LogHelper.DEFAULT_LOG_TAG, msg);
    }

    /**
     * print throwable
     *
     * @param throwable
     */
    public static void e(Throwable throwable) {
        // Overload resolution picks e(String, Throwable) here, so the call chain is e(ex) to
        // e("MeituanErp", ex) to e("MeituanErp", "MeituanErp", ex).
        e(LogHelper.DEFAULT_LOG_TAG, throwable);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    /**
     * print throwable
     *
     * @param errorTag
     * @param throwable
     */
    public static void e(String errorTag, Throwable throwable) {
        // The errorTag is logged as the message text under the default tag.
        e(LogHelper.DEFAULT_LOG_TAG, errorTag, throwable);
    }

    /**
     * 调用<code>ILogger</code>
     *
     * @param tag       日志tag
     * @param msg       内容
     * @param throwable 异常信息
     */
    public static void e(String tag, String msg, Throwable throwable) {
        print(LogLevel.ERROR, tag, msg, throwable);
    }

    public static void e(String tag, Object... msgs) {
        print(LogLevel.ERROR, tag, msgs);
    }

    public static void m(String msg) {
        m(LogHelper.DEFAULT_LOG_TAG, msg);
    }

    public static void m(String tag, String msg) {
        m(tag, msg, null);
    }

    /**
     * 调用<code>ILogger</code>
     *
     * @param tag       日志tag
     * @param msg       内容
     * @param throwable 异常信息
     */
    public static void m(String tag, String msg, Throwable throwable) {
        print(LogLevel.MONITOR, tag, msg, throwable);
    }

    public static void m(String tag, Object... msgs) {
        print(LogLevel.MONITOR, tag, msgs);
    }

    /**
     * For the String overloads msgs is the two-element array [msg, throwable]; each logger
     * receives the same array in map iteration order.
     */
    private static void print(LogLevel logLevel, String tag, Object... msgs) {
        if (null != sLoggers) {
            for (ILogger logger : sLoggers.values()) {
                logger.log(logLevel, tag, msgs);
            }
        }

    }

    /**
     * setter logger factory
     *
     * @param logFactories
     */
    public static void setLogFactory(ILogFactory... logFactories) {
        // A null or empty array throws, while null elements inside it are skipped.
        if (logFactories == null || logFactories.length == 0) {
            throw new IllegalArgumentException("logFactories == null || logFactories.length == 0");
        }
        for (ILogFactory factory : logFactories) {
            if (factory != null) {
                String key = factory.getClass().getName();
                // createLogger runs once here, at registration, not per log call.
                sLoggers.put(key, factory.createLogger());
            }
        }
    }
}

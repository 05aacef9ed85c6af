package com.sankuai.ng.common.log;

public interface ILogger {

    /**
     * print log
     *
     * @param logLevel
     * @param tag
     * @param args
     */
    void log(LogLevel logLevel, String tag, Object... args);

    boolean isTraceEnabled(LogLevel logLevel);
}

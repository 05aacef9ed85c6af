/*
 * Level strings stored with each log row and used by the upload tasks to select rows.
 */
package com.dianping.argus.model;

/**
 * 日志优先级
 * <p>
 */
public class LogLevel {
    public static final String ERROR = "error"; //log.e的日志
    public static final String INFO = "info"; //log.i的日志
    public static final String STATISTICS = "statistics";
}

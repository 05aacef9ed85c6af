package com.meituan.ssologin.utils.log;

/**
 * Logging contract with one method per level: v, d, i, w and e. Every call names the object that
 * produced the entry. The e overloads also carry a Throwable, either alone or with a format and
 * its arguments.
 */
public interface ILogger {

    /**
     * Write a log
     *
     * @param source the source object of this log
     * @param format string of the log
     * @param args   parameters in the log
     */
    void v(Object source, String format, Object... args);

    /**
     * Write a log
     *
     * @param source the source object of this log
     * @param format string of the log
     * @param args   parameters in the log
     */
    void d(Object source, String format, Object... args);

    /**
     * Write a log
     *
     * @param source the source object of this log
     * @param format string of the log
     * @param args   parameters in the log
     */
    void i(Object source, String format, Object... args);

    /**
     * Write a log
     *
     * @param source the source object of this log
     * @param format string of the log
     * @param args   parameters in the log
     */
    void w(Object source, String format, Object... args);

    /**
     * Write a log
     *
     * @param source the source object of this log
     * @param format string of the log
     * @param args   parameters in the log
     */
    void e(Object source, String format, Object... args);

    /**
     * Write a log
     *
     * @param source    the source object of this log
     * @param throwable throwable of the log
     */
    void e(Object source, Throwable throwable);

    /**
     * Write a log
     *
     * @param source    the source object of this log
     * @param throwable throwable of the log
     * @param format    string of the log
     * @param args      parameters in the log
     */
    void e(Object source, Throwable throwable, String format, Object... args);

}

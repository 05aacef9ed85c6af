/*
 * Contract for a five-level logger that takes the calling class, a tag and a message;
 * LoggerManager, AndroidLogger and DefaultLogger implement it.
 */
package com.meituan.pos.holygrail.logger;

@SuppressWarnings("unused")
public interface ILogger {

    void e(Class clazz, String tag, String message);

    void w(Class clazz, String tag, String message);

    void d(Class clazz, String tag, String message);

    void i(Class clazz, String tag, String message);

    void v(Class clazz, String tag, String message);
}

/*
 * Implements every level as an empty method, so all messages are discarded; LoggerManager uses it
 * until a real logger is installed.
 */
package com.meituan.pos.holygrail.logger;

@SuppressWarnings("unused")
public class DefaultLogger implements ILogger {

    @Override
    public void e(Class clazz, String tag, String message) {

    }

    @Override
    public void w(Class clazz, String tag, String message) {

    }

    @Override
    public void d(Class clazz, String tag, String message) {

    }

    @Override
    public void i(Class clazz, String tag, String message) {

    }

    @Override
    public void v(Class clazz, String tag, String message) {

    }
}

/*
 * Singleton that implements the logger contract by forwarding every call to a replaceable
 * delegate, which starts as a discarding DefaultLogger and is swapped out by init.
 */
package com.meituan.pos.holygrail.logger;

@SuppressWarnings("unused")
public class LoggerManager implements ILogger {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LoggerManager instance = new LoggerManager();

    private ILogger proxy;

    private LoggerManager() {
        proxy = new DefaultLogger();
    }

    public static LoggerManager getInstance() {
        return instance;
    }

    /**
     * 初始化日志工具
     *
     * @param loggerProxy 日志代理
     */
    public static void init(ILogger loggerProxy) {
        // Replaces the delegate for all callers at once; passing null makes every later logging
        // call throw NullPointerException.
        getInstance().proxy = loggerProxy;
    }

    @Override
    public void e(Class clazz, String tag, String message) {
        proxy.e(clazz, tag, message);
    }

    @Override
    public void w(Class clazz, String tag, String message) {
        proxy.w(clazz, tag, message);
    }

    @Override
    public void d(Class clazz, String tag, String message) {
        proxy.d(clazz, tag, message);
    }

    @Override
    public void i(Class clazz, String tag, String message) {
        proxy.i(clazz, tag, message);
    }

    @Override
    public void v(Class clazz, String tag, String message) {
        proxy.v(clazz, tag, message);
    }
}

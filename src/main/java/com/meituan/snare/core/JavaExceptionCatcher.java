/*
 * Installs itself as the process-wide default uncaught-exception handler. It reports each uncaught
 * exception to one listener, then passes it to the handler that was set before. unregister clears
 * the listener and restores that earlier handler.
 */
package com.meituan.snare.core;

/**
 * Java 异常捕获
 */
public class JavaExceptionCatcher implements ExceptionCatcher, Thread.UncaughtExceptionHandler {

    @Override
    public void register(ExceptionListener listener) {
        if (exceptionListener != null) {
            return;
        }

        exceptionListener = listener;
        init();
    }

    @Override
    public void unregister(ExceptionListener listener) {
        exceptionListener = null;
        unregisterExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        if (exceptionListener != null) {
            exceptionListener.onException(thread, ex);
        }

        // Chaining keeps the earlier handler's own behaviour, such as ending the process, after
        // the listener has run.
        if (olderHandler != null) {
            olderHandler.uncaughtException(thread, ex);
        }
    }

    private void init() {
        Thread.UncaughtExceptionHandler olderHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The static field stops a second install. If the earlier default was null, though, it
        // stays null and a later init installs again.
        if (JavaExceptionCatcher.olderHandler == null) {
            JavaExceptionCatcher.olderHandler = olderHandler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * 使用默认的exception处理方式
     */
    private void unregisterExceptionHandler() {
        // Restores only while this class still holds the default slot, so a handler set later by
        // other code is not replaced.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof JavaExceptionCatcher) {
            Thread.setDefaultUncaughtExceptionHandler(olderHandler);
            olderHandler = null;
        }
    }

    private static ExceptionListener exceptionListener;
    private static Thread.UncaughtExceptionHandler olderHandler;
}

package com.meituan.snare.core;

/** Told about each caught crash, with the thread it happened on. */
public interface ExceptionListener {
    void onException(Thread thread, Throwable throwable);
}

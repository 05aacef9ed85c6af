package com.meituan.snare.core;

/** Catches one kind of crash and tells the registered listener. */
public interface ExceptionCatcher {
    void register(ExceptionListener listener);

    void unregister(ExceptionListener listener);
}

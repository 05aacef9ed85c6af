package com.dianping.core;

/** Receives a caught crash (or ANR) of a thread, with its message and stack text. */
public interface Reporter {
    void report(Thread thread, String crashMsg);
}

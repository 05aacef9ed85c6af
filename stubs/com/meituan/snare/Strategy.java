// Stand-in for the Snare crash catcher's Strategy: decides whether a caught exception is reported (to the log).
package com.meituan.snare;

public interface Strategy {
    boolean needReport(int pid, Thread t, Throwable e, ExceptionHandler handler);
}

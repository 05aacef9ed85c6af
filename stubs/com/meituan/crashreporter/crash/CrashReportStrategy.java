// Stand-in for the crash reporter's filter: says whether a crash trace should be reported.
package com.meituan.crashreporter.crash;

public interface CrashReportStrategy {
    boolean needReport(String stackTrace, boolean mainThread);
}

/*
 * Reporting contract with a Context-taking init, error reports with optional extra fields, named
 * events with optional time, and plain log messages.
 */
package com.meituan.android.loader;

import android.content.Context;

import java.util.Map;

public interface IDynReportService {
    void eventReport(String eventName, long time, Map<String, Object> map);

    void eventReport(String eventName, Map<String, Object> map);

    @Deprecated
    void eventReport(Map<String, Object> map);

    void init(Context context);

    void log(String message);

    void report(Throwable throwable);

    void report(Throwable throwable, Map<String, Object> map);
}

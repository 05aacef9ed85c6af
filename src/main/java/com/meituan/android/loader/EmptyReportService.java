/*
 * No-op IDynReportService: every report and eventReport overload ignores its arguments and init
 * keeps no Context, so using it sends nothing anywhere; only log produces output.
 */
package com.meituan.android.loader;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EmptyReportService implements IDynReportService {
    @Override // com.meituan.android.loader.IDynReportService
    public void init(Context context) {
    }

    @Override // com.meituan.android.loader.IDynReportService
    public void report(Throwable e) {
    }

    @Override // com.meituan.android.loader.IDynReportService
    public void report(Throwable e, Map<String, Object> map) {
    }

    @Override // com.meituan.android.loader.IDynReportService
    public void eventReport(String eventName, Map<String, Object> map) {
    }

    @Override // com.meituan.android.loader.IDynReportService
    public void eventReport(Map<String, Object> map) {
    }

    @Override // com.meituan.android.loader.IDynReportService
    public void eventReport(String eventName, long time, Map<String, Object> map) {
    }

    @Override // com.meituan.android.loader.IDynReportService
    public void log(String s) {
        // Writes to Logcat at debug level under a fixed tag, so these messages are the only trace
        // this service leaves.
        Log.d("SoLoaderDefault", s);
    }
}

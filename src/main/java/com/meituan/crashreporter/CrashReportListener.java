package com.meituan.crashreporter;

import org.json.JSONObject;

/** Told how the report of a crash went. */
public interface CrashReportListener {
    void onSuccess(JSONObject report);

    void onError();
}

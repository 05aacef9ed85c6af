// Stand-in for the Dianping crash-report library (com.dianping.crashreport.init): the app's facts attached to a crash report.
package com.dianping.crashreport.init;

import org.json.JSONObject;

public abstract class BaseCrashReportData {
    public abstract String getSchemas();

    public abstract String getAppId();

    public abstract boolean isDebug();

    public abstract JSONObject getUserInfo();
}

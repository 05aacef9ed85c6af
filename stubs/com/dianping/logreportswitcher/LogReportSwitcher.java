// Stand-in for the Dianping log-report switcher (com.dianping.logreportswitcher): the remote switch that lets a
// log type be uploaded. No switch service is reached, so no log type is reported (nothing is uploaded).
package com.dianping.logreportswitcher;

public class LogReportSwitcher {
    private static final LogReportSwitcher INSTANCE = new LogReportSwitcher();

    public static LogReportSwitcher instance() {
        return INSTANCE;
    }

    public boolean isLogReport(String type, String appId) {
        return false;
    }
}

package com.meituan.crashreporter;

import com.meituan.crashreporter.crash.CrashReportStrategy;
import com.meituan.snare.SnareConfig;

/** What the host app tells the crash reporter; every value has a default. */
public abstract class CrashReporterConfig {

    public SnareConfig getSnareConfig() {
        return new SnareConfig();
    }

    public String getUserId() {
        return "";
    }

    public CrashReportStrategy getCrashReportStrategy() {
        return null;
    }

    public boolean isLoganEnable() {
        return false;
    }

    public boolean isExtraInfoEnable() {
        return true;
    }

    public String getBuildVersion() {
        return "";
    }

    public String getCrashOption() {
        return "";
    }

    public String getAppNameForFlashBack() {
        return "";
    }

    public int getFDThreshold() {
        return 0;
    }

    public String getProcessName() {
        return "";
    }
}

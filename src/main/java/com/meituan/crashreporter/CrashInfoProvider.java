package com.meituan.crashreporter;

import java.util.Map;

/** Adds the host's own fields to a crash report. */
public interface CrashInfoProvider {
    Map<String, Object> getCrashInfo(String crashType, boolean isJavaCrash);
}

/*
 * Sends upgrade log lines to Logan under the "upgrade" tag; the version report turns its
 * VersionInfo into text first.
 */
package com.meituan.android.uptodate.util;

import com.dianping.networklog.Logan;
import com.meituan.android.uptodate.model.VersionInfo;

/**
 * Logan 日志辅助类
 */
public class UpdateLoganReportUtils {

    private static final String TAG_UPGRADE = "upgrade";

    /**
     * 发送，level为warning
     */
    public static void sendReporterLog(String log){
        Logan.w(log, 3, new String[]{TAG_UPGRADE});
    }

    /**
     * 发送版本信息
     */
    public static void sendReporterVersionInfo(VersionInfo versionInfo){
        // A null VersionInfo still produces a log line, so a missing version result stays visible.
        String content = versionInfo != null ? versionInfo.toString() : "versionInfo is null";
        sendReporterLog(content);
    }

}

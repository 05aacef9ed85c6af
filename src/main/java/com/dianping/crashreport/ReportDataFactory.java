package com.dianping.crashreport;

import android.os.Build;

import com.dianping.crashreport.init.BaseCrashReportData;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the header and the full text of a crash report. */
public class ReportDataFactory {

    /** @param crashType 1 Java crash, 2 JNI crash, 3 ANR */
    public static JSONObject buildCrashHeader(int crashType, BaseCrashReportData data, String threadName, String reason)
            throws JSONException {
        JSONObject header = new JSONObject();
        header.put("type", crashType);
        header.put("appId", data.getAppId());
        header.put("thread", threadName);
        header.put("reason", reason);
        header.put("crashTime", System.currentTimeMillis());
        header.put("os", "Android");
        header.put("osVersion", Build.VERSION.RELEASE);
        header.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        JSONObject userInfo = data.getUserInfo();
        if (userInfo != null) {
            header.put("userInfo", userInfo);
        }
        return header;
    }

    public static void setUuid(JSONObject header, String uuid) throws JSONException {
        header.put("uuid", uuid);
    }

    /** The header, the pages visited (schemes) and the crash text, one section after another. */
    public static String buildCrashContent(BaseCrashReportData data, JSONObject header, String content) {
        StringBuilder sb = new StringBuilder();
        sb.append(header.toString()).append('\n');
        String schemas = data.getSchemas();
        if (schemas != null && !schemas.isEmpty()) {
            sb.append("schemas:\n").append(schemas);
            if (!schemas.endsWith("\n")) {
                sb.append('\n');
            }
        }
        sb.append("content:\n").append(content == null ? "" : content);
        return sb.toString();
    }
}

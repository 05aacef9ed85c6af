/*
 * Turns a log entry or a screenshot record into the JSON object stored in a database row.
 * Statistics entries get a reduced form. The image form uses the keys path, tag and time, which
 * ImageUploadTask reads back.
 */
package com.dianping.argus.util;

import android.text.TextUtils;

import com.dianping.argus.model.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将log或其他信息，格式化为可以放入DB中的JSON
 * <p>
 */
public class DBDataFormatter {
    /**
     * 将log格式化为db中能存储的json
     *
     * @param level       日志优先级
     * @param time        当前时间
     * @param tag         自定义tag
     * @param logContent  自定义内容
     * @param imageIndex  images中图片所在的路径
     * @param customParam 自定义参数
     * @return 格式化后的json，logContent为空时返回null
     */
    public static JSONObject formatLog(String level, long time, String tag, String logContent, String imageIndex, String customParam) {
        if (TextUtils.isEmpty(logContent)) {
            return null;
        }
        JSONObject formatLog = new JSONObject();
        try {
            // Statistics rows keep only "log" and "customParam"; every other level also gets
            // category, time, level and screenshot.
            if (!level.equals(LogLevel.STATISTICS)) {
                formatLog.put("category", tag);
                formatLog.put("time", time);
                formatLog.put("level", level);
                formatLog.put("screenshot", imageIndex);
            }
            formatLog.put("log", logContent);
            if (customParam != null) {
                // customParam must be JSON object text; if parsing fails, the exception is caught
                // and the row is returned without "customParam".
                JSONObject customJson = new JSONObject(customParam);
                formatLog.put("customParam", customJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formatLog;
    }

    /**
     * 将要上传的图片相关信息格式化为可以放入DB中的JSON
     *
     * @param path             图片保存的路径
     * @param tag              自定义tag
     * @param screenshot_time 类型为long
     * @return 格式化后的json，path为空时返回null
     */
    public static JSONObject formatImage(String path, String tag, long screenshot_time) {
        // An empty or null path gives null, so no image row is created.
        if (TextUtils.isEmpty(path))
            return null;
        JSONObject formatImage = new JSONObject();
        try {
            formatImage.put("path", path);
            formatImage.put("tag", tag);
            // Epoch milliseconds, compared in ImageUploadTask against the current time for the
            // seven-day cutoff.
            formatImage.put("time", screenshot_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formatImage;
    }
}

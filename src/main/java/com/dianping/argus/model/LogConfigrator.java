/*
 * Holds the report endpoints and upload limits as static state shared by the upload tasks. Each
 * URL getter picks the beta endpoint whenever CodeArgus.isDebug() is true and the production one
 * otherwise, so the choice is made again at every call. The info-log threshold, statistics
 * threshold and statistics interval are mutable static fields that start equal to their public
 * constants and change only through the setters. The constants keep the defaults, while
 * LogUploadTask and StatisticsUploadTask read the current values through the getters each time
 * they run.
 */
package com.dianping.argus.model;

import com.dianping.argus.CodeArgus;

/**
 * 核心功能配置文件，可以修改上报时间、条数等信息
 * <p>
 */
public class LogConfigrator {

    private static String logUrl = "https://collector.example/report.bin";

    private static String logBetaUrl = "http://collector-beta.example/report.bin";

    private static String imageUrl = "https://collector.example/uploadscreenshot.bin";

    private static String imageBetaUrl = "http://collector-beta.example/uploadscreenshot.bin";

    private static String statisticUrl = "https://collector.example/statistics.bin";

    private static String statisticBetaUrl = "http://collector-beta.example/statistics.bin";

    /**
     * Sent as "sdkVersion" in every log upload body built by LogUploadTask.
     */
    public static final int ARGUS_VERSION = 100;

    // db 中存入的最大的单条日志大小
    public static final int MAX_LENGTH_SINGLE_LOG = 10000;

    // db 中一种日志最大存留数量，超过会被删除
    public static final int MAX_LOG_RECORD_STAY_IN_DB = 100;

    // 是一个动态参数，服务器下发时更改
    private static int maxInfoLog = 10;

    // 默认 10 条
    public static final int MAX_INFOLOG_BEFORE_UPLOAD = 10;

    // 是一个动态参数，服务器下发时更改
    private static int maxStatisticLog = 30;

    /**
     * Default only; StatisticsUploadTask compares against getMaxStatisticLog(), not this constant.
     */
    public static final int MAX_STATISTICLOG_BEFORE_UPLOAD = 30;

    // 是一个动态参数，服务器下发时更改,单位为秒
    private static int statisticUploadInterval = 15;

    // 默认 15s
    public static final int STATISTIC_UPLOAD_INTERVAL = 15;

    // 一天
    public static final long ONE_DAY_MILLSECONDS = 24 * 3600 * 1000;

    public static String getLogUrl() {
        return CodeArgus.isDebug() ? logBetaUrl : logUrl;
    }

    public static String getImageUploadUrl() {
        return CodeArgus.isDebug() ? imageBetaUrl : imageUrl;
    }

    public static String getStatisticUrl() {
        return CodeArgus.isDebug() ? statisticBetaUrl : statisticUrl;
    }

    public static int getMaxInfoLog() {
        return maxInfoLog;
    }

    /**
     * No range check is made; the value is compared with the stored info-log count in
     * LogUploadTask.
     */
    public static void setMaxInfoLog(int maxInfoLog) {
        LogConfigrator.maxInfoLog = maxInfoLog;
    }

    public static int getMaxStatisticLog() {
        return maxStatisticLog;
    }

    public static void setMaxStatisticLog(int maxStatisticLog) {
        LogConfigrator.maxStatisticLog = maxStatisticLog;
    }

    public static int getStatisticUploadInterval() {
        return statisticUploadInterval;
    }

    /**
     * Unit is seconds; StatisticsUploadTask multiplies by 1000 for postDelayed, so 15 becomes
     * 15000 ms.
     */
    public static void setStatisticUploadInterval(int statisticUploadInterval) {
        LogConfigrator.statisticUploadInterval = statisticUploadInterval;
    }

}

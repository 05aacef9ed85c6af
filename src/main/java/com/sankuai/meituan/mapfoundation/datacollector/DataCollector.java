/*
 * Static front end for statistics, logging and monitoring. A class-load probe records whether the
 * Statistics library can be called, and getPageInfoKey uses that flag to pick between the library
 * and a local fallback. Page events take a MetaData, metrics a MonitorData, and API page views a
 * PvData; each of these reads its fields directly. The monitor and page-view reports need
 * MapFoundation.mapContext() and return without doing anything when it is null.
 */
package com.sankuai.meituan.mapfoundation.datacollector;

import android.content.Context;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.CatConfig;
import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapfoundation.base.MapFoundation;
import com.sankuai.meituan.mapfoundation.logcenter.LogCenter;
import com.sankuai.meituan.mapfoundation.mapuuid.MapUUID;

import java.util.Collections;

public class DataCollector {

    /**
     * Set once in the static block below; later callers read it without probing again.
     */
    static boolean ANALYSE_COMPILED;

    static {
        try {
            // The returned value is ignored; the call only tests whether the library links at
            // runtime.
            Statistics.isInitialized();
            ANALYSE_COMPILED = true;
        } catch (Throwable t) {
            // 统计库缺失或版本不兼容时，这里会抛出 ClassNotFoundException、NoSuchMethodError 或 IncompatibleClassChangeError
            ANALYSE_COMPILED = false;
        }
    }

    public static String getPageName(String activityName) {
        return Statistics.getPageName(activityName);
    }

    public static String getPageInfoKey(Context context) {

        if (!ANALYSE_COMPILED) {
            // Fallback key: the simple class name plus the hash code, e.g. MainActivity with hash
            // 12345 gives "MainActivity12345"; a null context gives "".
            return context == null ? "" : context.getClass().getSimpleName() + context.hashCode();
        } else {
            return AppUtil.generatePageInfoKey(context);
        }
    }


    private static int appId;

    public static void setAppId(int appId) {
        DataCollector.appId = appId;
    }

    public static int getAppId() {
        // Only a positive stored id wins; 0 (the default), negative values, and INVALID_APP_ID
        // (-1000) all fall back to CatConfig.getAppId().
        if (appId > 0) {
            return appId;
        }
        return CatConfig.getAppId();
    }

    public static void modelView(MetaData metaData) {
        // 如果统计未初始化，则直接返回
        if (Statistics.isInitialized()) {
            // metaData is only dereferenced once Statistics reports initialized, so a null
            // argument passes silently before initialization.
            Statistics.getChannel(metaData.channel).writeModelView(metaData.pageInfoKey, metaData.businessID, metaData.extraData, metaData.cID);
        }
    }

    public static void modelClick(MetaData metaData) {
        // 如果统计未初始化，则直接返回
        if (Statistics.isInitialized()) {
            Statistics.getChannel(metaData.channel).writeModelClick(metaData.pageInfoKey, metaData.businessID, metaData.extraData, metaData.cID);
        }
    }

    public static void codeLogError(Class clazz, String TAG, String logText) {
        codeLog(Log.ERROR, clazz, TAG, logText);
    }

    /*
    同时写入 NovaCodeLog 与 LogCenter
     */
    public static void codeLog(int priority, Class clazz, String TAG, String logText) {
        // NovaCodeLog always gets an error-level entry whatever the priority; priority only
        // affects the LogCenter call.
        NovaCodeLog.e(clazz, TAG, logText);
        String msg = logText;
        if (TAG != null) {
            // A tag of "Map" with text "x" gives "[Map] x"; with a null tag the text is logged
            // unchanged.
            msg = "[" + TAG + "] " + logText;
        }
        LogCenter.log(priority, msg);
    }

    public static void monitorReport(int monitorCategory, MonitorData monitorData) {
        // A report with no values is dropped, but null or empty tags are allowed.
        if (monitorData.values == null || monitorData.values.isEmpty() || MapFoundation.mapContext() == null) {
            return;
        }
        // A new service is built for each report, so tags and values never carry over between
        // calls.
        MetricMonitorService monitorService = new MetricMonitorService(monitorCategory, MapFoundation.mapContext());
        if (monitorData.tags != null && !monitorData.tags.isEmpty()) {
            for (String name : monitorData.tags.keySet()) {
                monitorService.addTags(name, monitorData.tags.get(name));
            }
        }
        for (String name : monitorData.values.keySet()) {
            // Each metric is sent as a one-element list holding its single Float.
            monitorService.addValues(name, Collections.singletonList(monitorData.values.get(name)));
        }
        monitorService.send();
    }

    // 暂未实现，固定返回 -1
    public static double getCPUUsagePercent() {
        return -1;
    }

    public static void reportApiPv(PvData pvData) {
        if (pvData == null || MapFoundation.mapContext() == null) {
            return;
        }
        // The anonymous subclass supplies MapUUID.getUUID() as the union id; every PvData field is
        // passed to pv4 in order.
        new BaseMonitorService(MapFoundation.mapContext()) {
            @Override
            protected String getUnionid() {
                return MapUUID.getUUID();
            }
        }.pv4(pvData.time, pvData.command, pvData.network, pvData.tunnel, pvData.code, pvData.requestBytes, pvData.responseBytes, pvData.responseTime, pvData.ip, pvData.extra, pvData.samplingRate);
    }

}

package com.sankuai.meituan.mapfoundation.base;

import android.content.Context;

import com.sankuai.meituan.mapfoundation.babel.IFoundationReport;
import com.sankuai.meituan.mapfoundation.common.FoundationConstants;
import com.sankuai.meituan.mapfoundation.datacollector.DataCollector;
import com.sankuai.meituan.mapfoundation.mapuuid.MapUUID;

public final class MapFoundation {

    private static Context mapContext;
    private static IFoundationReport iFoundationReport;

    /**
     * 获取地图 context
     *
     * @return mapContext
     */
    public static Context mapContext() {
        return mapContext;
    }

    /**
     * 初始化 MapFoundation<br>建议只在 Application 中进行初始化
     *
     * @param context mapContext 必要
     */
    public static void init(Context context) {
        // -1000 means no appId, so any stored appId is left unchanged.
        init(context, FoundationConstants.INVALID_APP_ID, "-1");
    }

    /**
     * 初始化 MapFoundation<br>建议只在 Application 中进行初始化
     *
     * @param context mapContext 必要
     * @param appId   业务 appid 必要
     */
    public static void init(Context context, int appId) {
        init(context, appId, "-1");
    }

    /**
     * 初始化 MapFoundation<br>建议只在 Application 中进行初始化
     *
     * @param context mapContext 必要
     * @param appId   业务 appid 必要
     * @param mapuuid mapuuid 非必要
     */
    public static void init(Context context, int appId, String mapuuid) {
        // Only the first call with a non-null context sets the context and mapuuid; later calls
        // can still change appId.
        if (mapContext == null) {
            //如果传入的 mapContext 可获取 applicationContext，全局 mapContext 取 applicationContext
            if (context != null && context.getApplicationContext() != null) {
                mapContext = context.getApplicationContext();
            } //否则，直接将传入的 context 赋给全局 mapContext
            else {
                // A null context is stored as is, leaving mapContext null so a later init can
                // still set it.
                mapContext = context;
            }
            //覆盖 mapuuid
            MapUUID.init(mapuuid);
        }

        //覆盖 appid
        if (appId != FoundationConstants.INVALID_APP_ID) {
            DataCollector.setAppId(appId);
        }
    }

    /**
     * 设置业务埋点上报接口
     *
     * @param iFoundationReport IFoundationReport
     */

    public static void setIFoundationReport(IFoundationReport iFoundationReport) {
        // Replaces any earlier reporter; passing null clears it.
        MapFoundation.iFoundationReport = iFoundationReport;
    }

    /**
     * 获取业务埋点上报接口
     *
     * @return IFoundationReport
     */
    public static IFoundationReport getIFoundationReport() {
        return MapFoundation.iFoundationReport;
    }
}

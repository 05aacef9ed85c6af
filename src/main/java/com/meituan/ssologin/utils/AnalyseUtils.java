/*
 * Thin helpers that turn a page object into a page id with AppUtil.generatePageInfoKey and write
 * click, view, page-view and page-disappear events to the Statistics channel "oa".
 */
package com.meituan.ssologin.utils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class AnalyseUtils {

    /**
     * A new empty map on each call, so callers can fill it without sharing.
     */
    public static Map buildCommonParam(){
        return new HashMap();
    }
    //记录埋点-模块点击，默认oceanid = c_oa_ionjuwce
public static void writeModeClick(Object object,String type, Map tagMap){
    // Passes the fixed id c_oa_ionjuwce as oceanId.
    writeModeClick(object, type, "c_oa_ionjuwce", tagMap);
}
    //指定oceanid
    public static void writeModeClick(Object object,String type,String oceanId, Map<String, Object> tagMap){
        String pageid= AppUtil.generatePageInfoKey(object);
        Statistics.getChannel("oa").writeModelClick(pageid,type,tagMap,oceanId);
    }
    //记录埋点-模块展示
    public static void writeModeView(Object object, String type, String oceanid,Map<String, Object> tagMap){
        String pageid= AppUtil.generatePageInfoKey(object);
        Statistics.getChannel("oa").writeModelView(pageid,type,tagMap,oceanid);
    }

    //开始page view
    public static void writePageView(Object object, String type,Map<String, Object> tagMap){
        // Starts a page view; writePageDisappear sends the matching end event, and neither takes
        // an oceanId.
        String pageid= AppUtil.generatePageInfoKey(object);
        Statistics.getChannel("oa").writePageView(pageid,type,tagMap);
    }
    //上传page view 结束事件
    public static void writePageDisappear(Object object, String type,Map<String, Object> tagMap){
        String pageid= AppUtil.generatePageInfoKey(object);
        Statistics.getChannel("oa").writePageDisappear(pageid,type,tagMap);
    }

}

/*
 * Collects the metrics of one print job through chainable setters: line count, status code,
 * message, up to five timestamps and a list of method routes. toMap flattens these into a map,
 * leaving out timestamps that are zero, deriving a duration from begin and end, and joining routes
 * with commas. toString returns that same map, so logging the object shows exactly what would be
 * reported. Instances are mutable and not synchronized.
 */
package com.sankuai.zcm.posprinter.eventreport;

import com.meituan.pos.eventreport.BaseReportData;
import com.sankuai.zcm.posprinter.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Package:     com.sankuai.zcm.posprinter.eventreport <br>
 * ClassName:   ReportData <br>
 * Description: 事件上报的实体信息 <br>
 * <P>
 */
public class ReportData extends BaseReportData {

    private static final String CLASS_TAG = "ReportData";

    private static final String KEY_PRINT_LINES = "print_lines";
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";
    private static final String KEY_BEGIN_TIME = "begin_time";
    private static final String KEY_ADD_CONTENT_TIME = "add_content_time";
    private static final String KEY_START_PRINT_TIME = "start_print_time";
    private static final String KEY_FINISH_PRINT_TIME = "finish_print_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_ROUTE = "route";
    private static final String KEY_DURATION = "duration";

    private int mPrintLines = 0;
    private int mCode = 0;
    private String mMsg;

    /**
     * Keyed by the time-key constants; calling a setter twice overwrites the earlier time. The
     * capacity of 5 matches the five time setters.
     */
    private HashMap<String, Long> mTimeMap = new HashMap<>(5);
    /**
     * Routes keep their insertion order and any duplicates, since addRoute appends without
     * checking.
     */
    private ArrayList<String> mRouteList = new ArrayList<>();

    public ReportData setPrintLines(int lines) {
        mPrintLines = lines;
        return this;
    }

    public ReportData setCode(int code) {
        mCode = code;
        return this;
    }

    public ReportData setMsg(String msg) {
        mMsg = msg;
        return this;
    }

    public ReportData setBeginTime(long time) {
        mTimeMap.put(KEY_BEGIN_TIME, time);
        return this;
    }

    public ReportData setAddContentTime(long time) {
        mTimeMap.put(KEY_ADD_CONTENT_TIME, time);
        return this;
    }

    public ReportData setStartPrintTime(long time) {
        mTimeMap.put(KEY_START_PRINT_TIME, time);
        return this;
    }

    public ReportData setFinishPrintTime(long time) {
        mTimeMap.put(KEY_FINISH_PRINT_TIME, time);
        return this;
    }

    public ReportData setEndTime(long time) {
        mTimeMap.put(KEY_END_TIME, time);
        return this;
    }

    /**
     * 添加方法路由，上报时以逗号连接
     */
    public ReportData addRoute(String route) {

        // Each route is logged as it is added, tagged with this instance's hashCode so that lines
        // from different ReportData objects can be told apart.
        LogUtil.d(CLASS_TAG + "-" + hashCode(), route);
        mRouteList.add(route);

        return this;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> reportMap = new HashMap<>(5);

        // Lines, code and msg are always put, even when they are still 0 or null, unlike the
        // timestamps below.
        reportMap.put(KEY_PRINT_LINES, mPrintLines);
        reportMap.put(KEY_CODE, mCode);
        reportMap.put(KEY_MSG, mMsg);

        if (!mTimeMap.isEmpty()) {

            for (Map.Entry entry : mTimeMap.entrySet()) {

                // A timestamp set to 0 counts as unset and is left out of the map; the cast
                // unboxes the stored Long.
                if (((long) entry.getValue()) != 0) {
                    reportMap.put((String) entry.getKey(), entry.getValue());
                }
            }

            Long begin = mTimeMap.get(KEY_BEGIN_TIME);
            Long end = mTimeMap.get(KEY_END_TIME);
            // Duration is put only when both times are set, non-zero, and end is strictly later:
            // begin 1000 and end 1350 give 350, while an end equal to begin adds no duration key.
            if (begin != null && end != null && begin != 0 && end != 0) {
                if (end > begin) {
                    reportMap.put(KEY_DURATION, end - begin);
                }
            }
        }

        if (!mRouteList.isEmpty()) {

            StringBuilder builder = new StringBuilder();

            for (String aRoute : mRouteList) {
                builder.append(aRoute).append(",");
            }

            // Removes the trailing comma left by the loop. The list is non-empty here, so the
            // builder always holds at least one character; routes "a" and "b" become "a,b".
            builder.deleteCharAt(builder.length() - 1);
            reportMap.put(KEY_ROUTE, builder.toString());
        }

        return reportMap;
    }

    @Override
    public String toString() {
        // Each call rebuilds the map, so the text reflects the current field values.
        return toMap().toString();
    }
}

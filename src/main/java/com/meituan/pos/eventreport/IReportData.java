/*
 * Exposes report data in two forms: a String-keyed Map and a JSONObject.
 */
package com.meituan.pos.eventreport;

import java.util.Map;

import org.json.JSONObject;

public interface IReportData {
    /**
     *
     * @return Map的数据
     */
    Map<String, Object> toMap();

    /**
     *
     * @return json的数据
     */
    JSONObject toJSONObject();
}

/*
 * Subclasses supply `toMap`, and `toJSONObject` copies it into a new `JSONObject` on each call. A
 * null map gives an empty object.
 */
package com.meituan.pos.eventreport;

import org.json.JSONObject;

import java.util.Map;

/**
 * Report data defined by its map: the JSON form is built from toMap().
 */
public abstract class BaseReportData implements IReportData {

    @Override
    public JSONObject toJSONObject() {
        Map<String, Object> map = toMap();
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            try {
                // A null value is stored as `JSONObject.NULL` so its key still appears; other
                // values go through `wrap`.
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : JSONObject.wrap(entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}

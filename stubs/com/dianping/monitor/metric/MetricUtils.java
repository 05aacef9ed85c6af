// Stand-in for the Dianping monitor library (com.dianping.monitor.metric): turns metrics into a JSON payload.
package com.dianping.monitor.metric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class MetricUtils {
    public static String generateMetricProtocolData(List<String> commonTags, List<MetricData> dataList) {
        try {
            JSONObject o = new JSONObject();
            o.put("tags", new JSONArray(commonTags));
            JSONArray metrics = new JSONArray();
            for (MetricData d : dataList) {
                JSONObject m = new JSONObject();
                m.put("name", d.name);
                m.put("tags", d.tags == null ? new JSONObject() : new JSONObject(d.tags));
                m.put("values", d.values == null ? new JSONArray() : new JSONArray(d.values));
                metrics.put(m);
            }
            o.put("metrics", metrics);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

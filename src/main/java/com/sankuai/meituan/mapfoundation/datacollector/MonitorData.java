/*
 * Tags and metric values for one report, read directly by DataCollector.monitorReport.
 */
package com.sankuai.meituan.mapfoundation.datacollector;

import java.util.Map;

public final class MonitorData {

    Map<String, String> tags;
    Map<String, Float> values;

    public MonitorData(Map<String, String> tags, Map<String, Float> values) {
        this.tags = tags;
        this.values = values;
    }
}

// Stand-in for the Dianping monitor library (com.dianping.monitor.metric): one metric: name, tags and values.
package com.dianping.monitor.metric;

import java.util.List;
import java.util.Map;

public class MetricData {
    public final String name;
    public final Map<String, String> tags;
    public final List<Float> values;

    public MetricData(String name, Map<String, String> tags, List<Float> values) {
        this.name = name;
        this.tags = tags;
        this.values = values;
    }
}

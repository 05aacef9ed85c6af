/*
 * Captures one report's arguments at construction and forwards them unchanged to BabelReporter
 * when the pool runs the task.
 */
package com.meituan.met.mercury.load.report;

import java.util.Map;

public class BabelReportTask extends AbstractDDReportTask {

    private String resourceVersion;
    private String key;
    private Float value;
    private Map<String, String> extraTagMap;

    /**
     * Priority stays PRIORITY_NORMAL. The map is kept by reference, so changes the caller makes
     * before run are what gets sent.
     */
    public BabelReportTask(String business, String resourceName, String resourceVersion, String key, Float value, Map<String, String> extraTagMap) {
        this.business = business;
        this.resourceName = resourceName;
        this.resourceVersion = resourceVersion;
        this.key = key;
        this.value = value;
        this.extraTagMap = extraTagMap;
    }

    @Override
    public void run() {
        BabelReporter.getInstance().sendReport(business, resourceName, resourceVersion, key, value, extraTagMap);
    }
}

/*
 * Mutable holder for cloud-control settings: key, biz, dynamic parameters, a debug flag, an
 * optional query map, and two long time values. A new instance starts from fixed defaults, and
 * plain getters and setters change each field independently. Nothing here validates values, so any
 * combination can be stored.
 */
package com.sankuai.meituan.mapfoundation.cloudcontrol;

import java.util.Map;

public class CloudControlParams {
    private String key;
    private String biz;
    private String dynamicParams;
    private boolean debug;
    /**
     * Starts as null rather than an empty map, so a reader has to handle null.
     */
    private Map<String, Object> query;
    private long retryPostDelayTime;
    private long pollDurationTime;

    // 缺省参数
    public CloudControlParams() {
        key = "";
        biz = "";
        dynamicParams = "";
        query = null;
        debug = false;
        // Both time values start at -1, and a caller can tell an untouched field by that value; no
        // setter checks its argument.
        retryPostDelayTime = -1;
        pollDurationTime = -1;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBiz() {
        return biz;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public String getDynamicParams() {
        return dynamicParams;
    }

    public void setDynamicParams(String dynamicParams) {
        this.dynamicParams = dynamicParams;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Map<String, Object> getQuery() {
        return query;
    }

    public void setQuery(Map<String, Object> query) {
        this.query = query;
    }

    public long getRetryPostDelayTime() {
        return retryPostDelayTime;
    }

    public void setRetryPostDelayTime(long retryPostDelayTime) {
        this.retryPostDelayTime = retryPostDelayTime;
    }

    public long getPollDurationTime() {
        return pollDurationTime;
    }

    public void setPollDurationTime(long pollDurationTime) {
        this.pollDurationTime = pollDurationTime;
    }

    @Override
    public String toString() {
        // Only key, biz, dynamicParams and debug appear; query and both time values are left out
        // of the text.
        return "CloudControlParams{" +
                "key='" + key + '\'' +
                ", biz='" + biz + '\'' +
                ", dynamicParams='" + dynamicParams + '\'' +
                ", debug=" + debug +
                '}';
    }
}

/*
 * Mutable holder for one HTTP call's monitoring figures, filled through setters and read back
 * through getters. It does no checking or computing of its own, so every value is whatever the
 * caller last set, and fields never set keep their defaults: zero, null, or -1 for the response
 * time.
 */
package com.sankuai.ng.business.common.monitor.cat;

/**
 * One HTTP call as the monitor reports it: url, start time, response time (ms), sizes,
 * HTTP and business status codes, network type and tunnel.
 */
public class CatHttpInfo {
    private String url;
    private long time;
    /**
     * Starts at -1 rather than 0, so an unset response time can be told apart from a measured 0
     * ms.
     */
    private int responseTime = -1;
    private int httpCode;
    private int statusCode;
    /**
     * Sizes are kept as int, as given by the caller, with no unit conversion here.
     */
    private int requestSize;
    private int responseSize;
    private int networkType;
    private int tunnel;
    private String extraData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getRequestSize() {
        return requestSize;
    }

    public void setRequestSize(int requestSize) {
        this.requestSize = requestSize;
    }

    public int getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(int responseSize) {
        this.responseSize = responseSize;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getTunnel() {
        return tunnel;
    }

    public void setTunnel(int tunnel) {
        this.tunnel = tunnel;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        // Leaves out extraData, so logged text shows only the fixed fields.
        return "CatHttpInfo{url='" + url + "', time=" + time + ", responseTime=" + responseTime + ", httpCode=" + httpCode
                + ", statusCode=" + statusCode + ", requestSize=" + requestSize + ", responseSize=" + responseSize
                + ", networkType=" + networkType + ", tunnel=" + tunnel + "}";
    }
}

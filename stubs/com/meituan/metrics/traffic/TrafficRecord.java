// Stand-in for the Metrics SDK's TrafficRecord: what one tracked request sent and received.
package com.meituan.metrics.traffic;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrafficRecord {
    /** How the request went (filled in by the interceptor that tracks it). */
    public static class Detail {
        public boolean needReportTraffic = true;
        public String networkTunnel;
        public String requestNetworkType;
        public String protocol;
        public long startTime;
        public long endTime;
        public long elapsedTime;

        @Override
        public String toString() {
            return "Detail{tunnel=" + networkTunnel + ", network=" + requestNetworkType + ", protocol=" + protocol
                    + ", elapsed=" + elapsedTime + "ms}";
        }
    }

    private final String url;
    String method;
    Map<String, List<String>> requestHeaders = new LinkedHashMap<>();
    long requestBodySize;
    int responseCode;
    String responseMessage;
    Map<String, List<String>> responseHeaders = new LinkedHashMap<>();
    long responseBodySize;
    Detail detail;
    Exception error;

    TrafficRecord(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public long getResponseBodySize() {
        return responseBodySize;
    }

    @Override
    public String toString() {
        return "TrafficRecord{" + method + " " + url + ", requestBody=" + requestBodySize + ", code=" + responseCode
                + " " + responseMessage + ", responseBody=" + responseBodySize + ", detail=" + detail
                + (error == null ? "" : ", error=" + error) + "}";
    }
}

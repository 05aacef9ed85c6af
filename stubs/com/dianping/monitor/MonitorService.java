// Stand-in for the Dianping monitor library (com.dianping.monitor): a service that records request/page metrics.
package com.dianping.monitor;

public interface MonitorService {
    /** One measurement of command cmd: network, code, tunnel, sent and received bytes, time (ms), ip, extra. */
    void pv4(long time, String cmd, int network, int tunnel, int code, int requestBytes, int responseBytes,
             int responseTime, String ip, String extend);

    /**
     * One request measured for CAT: the pv4 values plus sampling rate, URL (and the URL first asked
     * for), method, the headers sent and received, and a trace id.
     */
    void pvCat(long time, String cmd, int network, int tunnel, int source, int code, int requestBytes,
               int responseBytes, int responseTime, String ip, String extend, int samplingRate, String url,
               String originalUrl, String method, java.util.Map<String, String> requestHeaders,
               java.util.Map<String, String> responseHeaders, String traceId, String business);
}

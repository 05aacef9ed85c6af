// Stand-in for the Dianping monitor library (com.dianping.monitor): a service that records request/page metrics.
package com.dianping.monitor;

public interface MonitorService {
    /** One measurement of command cmd: network, code, tunnel, sent and received bytes, time (ms), ip, extra. */
    void pv4(long time, String cmd, int network, int tunnel, int code, int requestBytes, int responseBytes,
             int responseTime, String ip, String extend);
}

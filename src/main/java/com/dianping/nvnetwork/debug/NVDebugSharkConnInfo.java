package com.dianping.nvnetwork.debug;

/** One Shark connection as the debug panel shows it. */
public class NVDebugSharkConnInfo {
    public String connId;
    public String ip;
    public String city;
    public int allReqCount;
    public int requestCount;
    public double averageRate;
    public double averageAckTime;
    public double averageRtt;
    public double score;

    /** Takes the newer figures; a known city is kept when the newer info has none. */
    public void update(NVDebugSharkConnInfo info) {
        if (info == null) {
            return;
        }
        ip = info.ip;
        if (info.city != null) {
            city = info.city;
        }
        allReqCount = info.allReqCount;
        requestCount = info.requestCount;
        averageRate = info.averageRate;
        averageAckTime = info.averageAckTime;
        averageRtt = info.averageRtt;
        score = info.score;
    }
}

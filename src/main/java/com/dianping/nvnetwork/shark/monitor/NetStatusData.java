/*
 * Holds three network figures, each 0.0 until its setter is called after construction, tagged with
 * a source number fixed at creation.
 */
package com.dianping.nvnetwork.shark.monitor;

/** Network figures behind a status: round-trip times and downstream throughput. */
public class NetStatusData {
    /**
     * Final, unlike the figures, so a data object stays tied to the measurement that made it.
     */
    private final int source;
    private double tcpRTT;
    private double httpRTT;
    private double downStreamThroughput;

    /** @param source which measurement produced the data */
    public NetStatusData(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public double getTcpRTT() {
        return tcpRTT;
    }

    public void setTcpRTT(double tcpRTT) {
        this.tcpRTT = tcpRTT;
    }

    public double getHttpRTT() {
        return httpRTT;
    }

    public void setHttpRTT(double httpRTT) {
        this.httpRTT = httpRTT;
    }

    public double getDownStreamThroughput() {
        return downStreamThroughput;
    }

    public void setDownStreamThroughput(double downStreamThroughput) {
        this.downStreamThroughput = downStreamThroughput;
    }
}

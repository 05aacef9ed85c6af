/*
 * One API page-view record for DataCollector.reportApiPv. The Builder fills a single PvData in
 * place. Fields the caller never sets keep the defaults declared here: time CURRENT_TIME (0),
 * network CURRENT_NETWORK_TYPE (0), samplingRate 100, tunnel TUNNEL_TYPE_HTTP (0), and null or
 * zero for the rest. DataCollector reads the fields directly because they are package-private.
 */
package com.sankuai.meituan.mapfoundation.datacollector;

public final class PvData {
    /**
     * The initializers refer to constants declared further down; this works because those
     * constants are compile-time constants and are inlined.
     */
    long time = CURRENT_TIME;
    String command;
    int network = CURRENT_NETWORK_TYPE;
    int tunnel;
    int code;
    int requestBytes;
    int responseBytes;
    int responseTime;
    String ip;
    String extra;
    public int samplingRate = 100;

    public static final int CURRENT_NETWORK_TYPE = 0;
    public static final long CURRENT_TIME = 0L;
    public static final int TUNNEL_TYPE_HTTP = 0;
    /**
     * TCP, UTN, WNS and HTTPS are 1, 2, 4 and 8, each a separate bit; HTTP is 0, which is also the
     * default for an unset tunnel.
     */
    public static final int TUNNEL_TYPE_TCP = 0x1;
    public static final int TUNNEL_TYPE_UTN = 0x1 << 1;
    public static final int TUNNEL_TYPE_WNS = 0x1 << 2;
    public static final int TUNNEL_TYPE_HTTPS = 0x1 << 3;

    @Override
    public String toString() {
        return "PvData{" +
                "time=" + time +
                ", command=" + command +
                ", network=" + network +
                ", tunnel=" + tunnel +
                ", code=" + code +
                ", requestBytes=" + requestBytes +
                ", responseBytes=" + responseBytes +
                ", responseTime=" + responseTime +
                ", ip=" + ip +
                ", extra=" + extra +
                ", samplingRate=" + samplingRate +
                '}';
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance, so the Builder holds no copy of its own.
         */
        private final PvData data;

        public Builder() {
            this.data = new PvData();
        }

        public Builder time(long time) {
            data.time = time;
            return this;
        }

        public Builder command(String command) {
            data.command = command;
            return this;
        }

        public Builder network(int network) {
            data.network = network;
            return this;
        }

        public Builder tunnel(int tunnel) {
            data.tunnel = tunnel;
            return this;
        }

        public Builder code(int code) {
            data.code = code;
            return this;
        }

        public Builder requestBytes(int requestBytes) {
            data.requestBytes = requestBytes;
            return this;
        }

        public Builder responseBytes(int responseBytes) {
            data.responseBytes = responseBytes;
            return this;
        }

        public Builder responseTime(int responseTime) {
            data.responseTime = responseTime;
            return this;
        }

        public Builder ip(String ip) {
            data.ip = ip;
            return this;
        }

        public Builder extra(String extra) {
            data.extra = extra;
            return this;
        }

        public Builder samplingRate(int samplingRate) {
            data.samplingRate = samplingRate;
            return this;
        }

        public PvData build() {
            // Returns the same object on each call, so a setter called after build still changes
            // the PvData that was already returned.
            return data;
        }
    }
}

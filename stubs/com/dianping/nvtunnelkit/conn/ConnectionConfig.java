// Stand-in for the Dianping tunnel kit (com.dianping.nvtunnelkit.conn): settings of one tunnel connection.
package com.dianping.nvtunnelkit.conn;

public class ConnectionConfig {
    public enum ReadMode {
        /** Reads wait on the selector. */
        NON_BLOCKING,
        /** Reads block on the socket. */
        BLOCKING
    }

    private final ReadMode readMode;
    private final boolean tcpNoDelay;

    private ConnectionConfig(Builder b) {
        this.readMode = b.readMode;
        this.tcpNoDelay = b.tcpNoDelay;
    }

    public ReadMode getReadMode() {
        return readMode;
    }

    public boolean enableTCPNODelay() {
        return tcpNoDelay;
    }

    public Builder newBuilder() {
        Builder b = new Builder();
        b.readMode = readMode;
        b.tcpNoDelay = tcpNoDelay;
        return b;
    }

    public static class Builder {
        private ReadMode readMode = ReadMode.NON_BLOCKING;
        private boolean tcpNoDelay;

        public Builder readMode(ReadMode mode) {
            this.readMode = mode;
            return this;
        }

        public ConnectionConfig build() {
            return new ConnectionConfig(this);
        }
    }
}

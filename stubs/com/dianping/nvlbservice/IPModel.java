// Stand-in for the Dianping load-balance service (com.dianping.nvlbservice): one server address.
package com.dianping.nvlbservice;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class IPModel {
    private final String ip;
    private final int port;

    public IPModel(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public SocketAddress getAddress() {
        return InetSocketAddress.createUnresolved(ip, port);
    }
}

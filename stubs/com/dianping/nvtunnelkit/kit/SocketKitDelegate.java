// Stand-in for the Dianping tunnel kit (com.dianping.nvtunnelkit.kit): a socket implementation the tunnel drives.
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public interface SocketKitDelegate {
    interface Callback {
        ConnectionConfig config();

        void onConnectSuccess(JSONObject info);

        void onConnectFailed(Throwable throwable);

        void onReadable(int streamId);
    }

    void setCallback(Callback callback);

    void connect(long timeoutInMills, SocketAddress address) throws IOException;

    void connect(long timeoutInMills, SocketAddress address, ByteBuffer buffer) throws IOException;

    int write(ByteBuffer buffer) throws IOException;

    int read(ByteBuffer buffer, int streamId) throws IOException;

    String getHandshakeInfo();

    JSONObject getHandshakeTrace();

    String getWaterFullInfo(int streamId);

    void close() throws IOException;

    boolean isConnected();

    void readyForNextRead(int streamId);
}

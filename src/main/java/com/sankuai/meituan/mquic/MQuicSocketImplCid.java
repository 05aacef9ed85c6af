package com.sankuai.meituan.mquic;

import com.dianping.nvtunnelkit.kit.SocketKitDelegate;

import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * The QUIC socket of the tunnel. The QUIC native library is not part of this build, so a connect
 * fails at once (reported to the callback too) and the socket never becomes connected.
 */
public class MQuicSocketImplCid implements SocketKitDelegate {
    private Callback callback;

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void connect(long timeoutInMills, SocketAddress address) throws IOException {
        IOException failure = new IOException("QUIC is not available: " + address);
        if (callback != null) {
            callback.onConnectFailed(failure);
        }
        throw failure;
    }

    @Override
    public void connect(long timeoutInMills, SocketAddress address, ByteBuffer buffer) throws IOException {
        connect(timeoutInMills, address);
    }

    @Override
    public int write(ByteBuffer buffer) throws IOException {
        throw new IOException("QUIC socket not connected");
    }

    @Override
    public int read(ByteBuffer buffer, int streamId) throws IOException {
        throw new IOException("QUIC socket not connected");
    }

    @Override
    public String getHandshakeInfo() {
        return "";
    }

    @Override
    public JSONObject getHandshakeTrace() {
        return new JSONObject();
    }

    @Override
    public String getWaterFullInfo(int streamId) {
        return "";
    }

    @Override
    public void close() {
        // nothing open
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void readyForNextRead(int streamId) {
        // nothing to read
    }
}

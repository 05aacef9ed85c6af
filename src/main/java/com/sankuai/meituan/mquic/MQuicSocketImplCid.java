package com.sankuai.meituan.mquic;

import com.dianping.nvtunnelkit.kit.SocketKitDelegate;

import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * The QUIC socket of the tunnel. The QUIC native library is not part of this build, so a connect
 * fails at once (reported to the callback too) and the socket never becomes connected.
 */
public class MQuicSocketImplCid implements SocketKitDelegate {
    private Callback callback;

    /** Events of the QUIC client as a whole (not of one connection): logged, as no connection is kept. */
    public static void onReceiveQuicGlobalEvent(int eventType, int intInfo, byte[] byteUid, int intUid, HashMap<String, String> headers) {
        android.util.Log.d("MQuicSocketImplCid", "global event " + eventType + " info=" + intInfo + " uid=" + intUid + " headers=" + headers);
    }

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

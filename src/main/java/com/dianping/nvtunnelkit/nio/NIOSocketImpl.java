/*
 * Adapts a non-blocking SocketChannel to the socket-kit interface. Connect and read registration
 * go through the NIOSelectorHelper obtained for the connection config, and selector events are
 * passed back to the registered Callback. setCallback must run before connect, because connect
 * uses the cached config and the selector callbacks dereference mCallback. Unless the config's
 * read mode is BLOCKING, read interest is re-registered after each write and each
 * readyForNextRead; in BLOCKING mode it is registered once, when the connect succeeds. Writes and
 * readable events report the single stream id -1.
 */
package com.dianping.nvtunnelkit.nio;

import android.os.Build;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.SocketTrafficStatistics;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.json.JSONObject;

/**
 * tcp socket impl
 */

public class NIOSocketImpl implements SocketKitDelegate, NIOSelectorDelegate {

    private static final String TAG = "NIOSocketImpl";

    private volatile SocketChannel mSocketChannel;
    /**
     * One fixed id is used for the whole connection; write returns it and onReadable passes it to
     * the callback.
     */
    private static final int TCP_STREAM_ID = -1;
    private volatile Callback mCallback;
    private ConnectionConfig config;

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
        if (mCallback != null) {
            // The config is cached so that connect and read registration use the selector helper
            // for this config; a null callback leaves the previously cached config in place.
            config = mCallback.config();
        }
    }

    @Override
    public void connect(long timeoutInMills, SocketAddress address) throws IOException {
        mSocketChannel = NIOSelectorHelper.selectorHelper(config).connect(address);
        // Registers interest in connect completion with this object as the delegate, so the
        // selector reports back through onConnectSuccess or onConnectFailed.
        NIOSelectorHelper.selectorHelper(config).registerKeyToSelector(mSocketChannel, SelectionKey.OP_CONNECT, this);
        // SocketChannel.setOption is available only from API 24, so on older devices TCP_NODELAY
        // stays at its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (config != null && config.enableTCPNODelay()) {
                mSocketChannel.setOption(StandardSocketOptions.TCP_NODELAY, true);
            }
        }
    }

    @Override
    public int write(ByteBuffer buffer) throws IOException {
        if (buffer != null) {
            // A non-blocking write may take only part of the buffer, so this loops until nothing
            // remains.
            do {
                mSocketChannel.write(buffer);
            } while (buffer.hasRemaining());
        }
        registerOpReadKeyToSelector(false);
        if (buffer != null) {
            SocketTrafficStatistics.updateWriteBytesSize(buffer.limit());
        }
        return TCP_STREAM_ID;
    }

    @Override
    public int read(ByteBuffer buffer, int streamId) throws IOException {
        int len;
        if (mSocketChannel == null) {
            len = -1;
        } else {
            // Gives the bytes read, 0 when a non-blocking channel has nothing yet, or -1 at end of
            // stream; with no channel, -1 is reported as if the stream had ended.
            len = mSocketChannel.read(buffer);
        }
        SocketTrafficStatistics.updateReadBytesSize(len);
        return len;
    }

    @Override
    public void connect(long timeoutInMills, SocketAddress address, ByteBuffer buffer) throws IOException {
    }

    @Override
    public String getHandshakeInfo() {
        return null;
    }

    @Override
    public JSONObject getHandshakeTrace() {
        return null;
    }

    @Override
    public String getWaterFullInfo(int streamId) {
        return null;
    }

    @Override
    public void close() throws IOException {
        if (mSocketChannel != null) {
            mSocketChannel.close();
            mSocketChannel.socket().close();
        }
    }

    @Override
    public boolean isConnected() {
        return mSocketChannel != null && mSocketChannel.isConnected();
    }

    @Override
    public void readyForNextRead(int streamId) {
        registerOpReadKeyToSelector(false);
    }

    private void registerOpReadKeyToSelector(boolean registerAnyway) {
        // registerAnyway lets onConnectSuccess register read interest in BLOCKING mode, where the
        // write and readyForNextRead paths skip it.
        if (registerAnyway || mCallback.config().getReadMode() != ConnectionConfig.ReadMode.BLOCKING) {
            try {
                NIOSelectorHelper.selectorHelper(config).registerKeyToSelector(mSocketChannel, SelectionKey.OP_READ, this);
            } catch (Throwable t) {
                Logger.shark(TAG, t);
            }
        }
    }

    @Override
    public void onConnectSuccess() {
        // In BLOCKING mode this is the only place where read interest gets registered.
        if (mCallback.config().getReadMode() == ConnectionConfig.ReadMode.BLOCKING) {
            registerOpReadKeyToSelector(true);
        }
        mCallback.onConnectSuccess(null);
    }

    @Override
    public void onConnectFailed(final Throwable throwable) {
        mCallback.onConnectFailed(throwable);
    }

    @Override
    public void onReadable() {
        mCallback.onReadable(TCP_STREAM_ID);
    }

    @Override
    public boolean isBlockingMode() {
        return mCallback.config().getReadMode() == ConnectionConfig.ReadMode.BLOCKING;
    }
}

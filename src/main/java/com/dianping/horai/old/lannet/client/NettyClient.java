/*
 * Process-wide singleton that owns the client connection to the server. connect(address, listener)
 * stores both, wraps the listener for the shared Dispatcher so it fires only on a change of
 * isConnected, and hands a new ClientConnectTask to a thread pool. The no-argument connect, called
 * by the Dispatcher's reconnect loop, repeats this with the stored address. The channel captured
 * by the connect future is what send writes to and disConnecte disconnects. The isConnected flag
 * is shared with the Dispatcher, which also writes it.
 */
package com.dianping.horai.old.lannet.client;

import com.dianping.horai.old.lannet.core.OnReceiveListener;
import com.dianping.horai.old.lannet.core.OnServerConnectListener;
import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 长连接处理
 */
public class NettyClient {

    private static final String TAG = "lannet";
    private static volatile NettyClient INSTANCE;
    private Channel mChannel;
    private InetSocketAddress mServerAddress;
    private Dispatcher mDispatcher;
    private OnServerConnectListener onServerConnectListener;
    /**
     * Core size 1 with an unbounded queue, so no thread beyond the core is created and connect
     * tasks run one at a time in submission order.
     */
    private ThreadPoolExecutor pool;
    /**
     * Set by disConnecte() so the no-argument connect() does not reconnect until the next
     * connect(address, listener).
     */
    private volatile boolean mManualDisconnect = false;
    /**
     * Package-private so Dispatcher can write it as well.
     */
    boolean isConnected = false;

    /**
     * Unlike the Dispatcher's wrapper, this reports every connect result straight to the outer
     * listener.
     */
    private ChannelFutureListener mConnectFutureListener = new ChannelFutureListener() {

        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isSuccess()) {
                // The channel is stored before the listener check, so send can use it even without
                // a listener.
                mChannel = future.channel();
                if (onServerConnectListener != null) {
                    isConnected = true;
                    onServerConnectListener.onConnectSuccess();
                }
            } else {
                if (onServerConnectListener != null) {
                    isConnected = false;
                    onServerConnectListener.onConnectFailed(future.cause().getMessage());
                }
            }
        }
    };

    private NettyClient() {
        pool = new ThreadPoolExecutor(1, 5, 5, TimeUnit.MINUTES,
                new LinkedBlockingDeque());
        mDispatcher = new Dispatcher();
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static NettyClient getInstance() {
        if (INSTANCE == null) {
            synchronized (NettyClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NettyClient();
                }
            }
        }

        return INSTANCE;
    }

    public void connect(InetSocketAddress inetSocketAddress, final OnServerConnectListener onServerConnectListener) {
        this.onServerConnectListener = onServerConnectListener;
        mManualDisconnect = false;
        // The wrapper forwards success only on a false-to-true change of isConnected and failure
        // only on true-to-false, so repeated Dispatcher events reach the caller once per change.
        mDispatcher.setOnServerConnectListener(new OnServerConnectListener() {
            @Override
            public void onConnectSuccess() {
                if (!isConnected) {
                    isConnected = true;
                    onServerConnectListener.onConnectSuccess();
                }
            }

            @Override
            public void onConnectFailed(String errMsg) {
                if (isConnected) {
                    isConnected = false;
                    onServerConnectListener.onConnectFailed(errMsg);
                }
            }
        });
        // When already connected, success is reported at once and no task starts; calling connect
        // twice on a live link gives two success callbacks and one connection.
        if (isConnected) {
            this.onServerConnectListener.onConnectSuccess();
            return;
        }
        mServerAddress = inetSocketAddress;
        if (mServerAddress == null) {
            this.onServerConnectListener.onConnectFailed("主机IP地址失效，请重新登录");
            return;
        }
        if (this.onServerConnectListener == null) {
            return;
        }

        // Each attempt gets its own task, and so its own event loop group and bootstrap.
        ClientConnectTask clientConnectTask = new ClientConnectTask();
        clientConnectTask.setmDispatcher(mDispatcher);
        clientConnectTask.setChannelFutureListener(mConnectFutureListener);
        clientConnectTask.setmServerAddress(mServerAddress);
        pool.execute(clientConnectTask);
    }

    public void connect() {
        // Returns silently after disConnecte, so each run of the Dispatcher's reconnect loop does
        // nothing.
        if (mManualDisconnect) {
            return;
        }
        if (isConnected) {
            this.onServerConnectListener.onConnectSuccess();
            return;
        }
        if (mServerAddress == null) {
            this.onServerConnectListener.onConnectFailed("主机IP地址失效，请重新登录");
            return;
        }
        if (this.onServerConnectListener == null) {
            return;
        }

        ClientConnectTask clientConnectTask = new ClientConnectTask();
        clientConnectTask.setmDispatcher(mDispatcher);
        clientConnectTask.setChannelFutureListener(mConnectFutureListener);
        clientConnectTask.setmServerAddress(mServerAddress);
        pool.execute(clientConnectTask);
    }

    public void disConnecte() {
        mManualDisconnect = true;
        // Only an active channel is disconnected; the resulting channelInactive still reports the
        // drop and posts a reconnect, which the flag turns away.
        if (mChannel != null && mChannel.isActive()) {
            mChannel.disconnect();
        }

    }

    /**
     * Synchronized, so sends from several threads are checked and written one at a time. If there
     * is no channel, it is not writable (outbound buffer over its high-water mark) or it is not
     * active, isConnected is cleared, failure is reported and the message is dropped.
     */
    synchronized public void send(Message message, OnReceiveListener onReceiveListener) {
        if (mChannel == null) {
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed("连接已断开");
            }
            return;
        }
        if (!mChannel.isWritable()) {
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed("连接已断开");
            }
            return;
        }
        if (!mChannel.isActive()) {
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed(" 连接已断开");
            }
            return;
        }
        if (mChannel != null) {
            mChannel.writeAndFlush(message);
        }
    }


    /**
     * Registers the receiver with the shared Dispatcher; messages that arrive before this call are
     * dropped.
     */
    public void init(OnReceiveListener onReceiveListener) {
        mDispatcher.holdListener(onReceiveListener);
    }

}

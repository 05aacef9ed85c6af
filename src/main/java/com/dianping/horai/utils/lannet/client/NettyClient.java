/*
 * Provides one process-wide client that owns a single Dispatcher and a thread pool.
 * connect(address, listener) stores the address and listener and hands Dispatcher a wrapper that
 * forwards only real changes of isConnected, then queues a ClientConnectTask. The no-argument
 * connect() is the reconnect entry that Dispatcher's loop calls; it reuses the stored address and
 * listener and does nothing after disConnecte(). mConnectFutureListener sets mChannel, and send
 * writes to that channel. Call init, then connect(address, listener), before connect() or send,
 * because connect() uses the listener without a null check.
 */
package com.dianping.horai.utils.lannet.client;

import com.dianping.horai.utils.lannet.core.OnReceiveListener;
import com.dianping.horai.utils.lannet.core.OnServerConnectListener;
import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * class as netty client
 */

public class NettyClient {
    private static final String TAG = "lannet";
    private static NettyClient INSTANCE;
    private InetSocketAddress mServerAddress;
    private Channel mChannel;
    private Dispatcher mDispatcher;
    private ThreadPoolExecutor pool;
    private OnServerConnectListener onServerConnectListener;
    /**
     * Set by disConnecte() so the no-argument connect() does not reconnect until the next
     * connect(address, listener).
     */
    private volatile boolean mManualDisconnect = false;

    //是否保持连接
    boolean isConnected = false;
    /**
     * Runs on the event loop when each attempt finishes and calls the caller's listener directly,
     * not the wrapper. Each failed reconnect in Dispatcher's 20 s loop therefore reports one
     * failure. mChannel is left unchanged on failure, so send's isActive check catches a stale
     * channel.
     */
    private ChannelFutureListener mConnectFutureListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture pChannelFuture) throws Exception {
            if (pChannelFuture.isSuccess()) {
                mChannel = pChannelFuture.channel();
                if (onServerConnectListener != null) {
                    isConnected = true;
                    onServerConnectListener.onConnectSuccess();
                }
            } else {
                if (onServerConnectListener != null) {
                    isConnected = false;
                    onServerConnectListener.onConnectFailed(pChannelFuture.cause().getMessage());
                }
            }
        }
    };

    private NettyClient() {
        mDispatcher = new Dispatcher();
        // The queue has no bound, so it never fills and the pool never grows past its 10 core
        // threads; the 5-minute keep-alive only applies to threads above the core count.
        pool = new ThreadPoolExecutor(10, 50,
                5, TimeUnit.MINUTES, new LinkedBlockingDeque());
    }

    public static NettyClient getInstance() {
        // The instance is created on the first call, under the class lock.
        if (INSTANCE == null) {
            synchronized (NettyClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NettyClient();
                }
            }
        }
        return INSTANCE;
    }

    public void connect(InetSocketAddress socketAddress, final OnServerConnectListener onServerConnectListener) {
        this.onServerConnectListener = onServerConnectListener;
        mManualDisconnect = false;
        // Every call replaces Dispatcher's listener. The wrapper captures this call's listener and
        // calls it only when isConnected actually flips.
        mDispatcher.setOnServerConnectListener(new OnServerConnectListener() {
            @Override
            public void onConnectSuccess() {
                if (!isConnected) {
                    isConnected = true;
                    onServerConnectListener.onConnectSuccess();
                }
            }

            @Override
            public void onConnectFailed(String failedMsg) {
                if (isConnected) {
                    isConnected = false;
                    onServerConnectListener.onConnectFailed(failedMsg);
                }
            }
        });
        // When already connected, success is reported at once and the new address is not stored; a
        // call with another address keeps the old channel.
        if (isConnected) {
            this.onServerConnectListener.onConnectSuccess();
        } else {
            mServerAddress = socketAddress;
            // A null address reports a failure and starts no attempt, and the old address is
            // replaced by null, so later reconnects also fail.
            if (mServerAddress == null) {
                this.onServerConnectListener.onConnectFailed("主机IP地址失效，请重新登录");
            } else {
                // A null listener skips the connect attempt entirely.
                if (onServerConnectListener != null) {
                    ClientConnectTask task = new ClientConnectTask();
                    task.setmDispatcher(mDispatcher);
                    task.setChannelFutureListener(mConnectFutureListener);
                    task.setmServerAddress(socketAddress);
                    pool.execute(task);
                }
            }
        }
    }

    /**
     * 重连会调用！！
     */
    public void connect() {
        if (mManualDisconnect) {
            return;
        }
        // Reports to the stored listener directly, so it repeats success even when the state has
        // not changed.
        if (isConnected) {
            onServerConnectListener.onConnectSuccess();
        } else {
            if (mServerAddress == null) {
                onServerConnectListener.onConnectFailed("主机IP地址失效，请重新登录");
            } else {
                if (onServerConnectListener != null) {
                    ClientConnectTask task = new ClientConnectTask();
                    task.setmDispatcher(mDispatcher);
                    task.setChannelFutureListener(mConnectFutureListener);
                    task.setmServerAddress(mServerAddress);
                    pool.execute(task);
                }
            }
        }
    }

    public void disConnecte() {
        // The flag is set before disconnecting, so the reconnect that channelInactive schedules
        // returns at once in connect(). Dispatcher's loop keeps firing every 20 s, but each run
        // does nothing.
        mManualDisconnect = true;
        if (mChannel != null) {
            if (mChannel.isActive()) {
                mChannel.disconnect();
            }
        }
    }

    /**
     * Checks in order for no channel, a channel that is not writable (outbound buffer over Netty's
     * high-water mark) and a channel that is not active. Each of these marks the client
     * disconnected and reports failure straight to the caller's listener. In those cases the
     * message is dropped, not queued.
     */
    public synchronized void send(Message msg, OnReceiveListener listener) {
        //已断开链接
        if (mChannel == null) {
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed("连接已断开");
            }
        } else if (!mChannel.isWritable()) {
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed("连接已断开");
            }
        } else if (!mChannel.isActive()) {
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed(" 连接已断开");
            }
        } else {
            if (mChannel != null) {
                mChannel.writeAndFlush(msg);
            }
        }
    }

    /**
     * Must be called for inbound messages to be delivered; Dispatcher passes them to this listener
     * on the main thread.
     */
    public void init(OnReceiveListener listener) {
        mDispatcher.holdListener(listener);
    }
}

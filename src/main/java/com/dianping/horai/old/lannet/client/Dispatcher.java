/*
 * Inbound handler shared by client pipelines; it moves received messages to the Android main
 * thread, keeps a heartbeat going and schedules reconnects. Each received Message is posted to a
 * main-thread Handler and passed to the listener set by holdListener. Netty idle events choose the
 * response: read idle closes the link and starts reconnecting, write idle reschedules the
 * heartbeat, all idle closes the link. Activation stores the context, marks NettyClient connected
 * and starts the heartbeat loop. Inactivity and exceptions mark it disconnected and report through
 * the listener from setOnServerConnectListener, which must be set before any of these events.
 */
package com.dianping.horai.old.lannet.client;

import android.os.Handler;
import android.os.Looper;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogErrorUtilKt;
import com.dianping.horai.old.lannet.core.OnReceiveListener;
import com.dianping.horai.old.lannet.core.OnServerConnectListener;
import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 客户端消息接收订阅中心
 */
@ChannelHandler.Sharable
public class Dispatcher extends SimpleChannelInboundHandler<Object> {
    private static final String TAG = "lannet";
    /**
     * Set through holdListener; while it is null, received messages are dropped.
     */
    private OnReceiveListener listener;
    /**
     * Bound to the main looper, so every posted runnable, heartbeat and reconnect included, runs
     * on the UI thread.
     */
    private Handler mHanler;
    private OnServerConnectListener onServerConnectListener;
    private String serverIp;
    /**
     * Context of the last channel that became active; sendHeartData writes through it and
     * exceptionCaught clears it.
     */
    private ChannelHandlerContext mctx;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setOnServerConnectListener(OnServerConnectListener onServerConnectListener) {
        this.onServerConnectListener = onServerConnectListener;
    }

    public Dispatcher() {
        if (mHanler == null) {
            mHanler = new Handler(Looper.getMainLooper());
        }
    }


    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, final Object msg) throws Exception {
        if (msg == null) {
            return;
        }
        // Delivery is posted rather than run on the event loop, so the listener runs on the main
        // thread in arrival order; objects that are not Messages are dropped there.
        mHanler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && msg instanceof Message) {
                    listener.handleReceive((Message) msg);
                }
            }
        });

    }


    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // The event is passed on down the pipeline before it is handled here.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            if (event.state().equals(IdleState.READER_IDLE)) {
                if (ctx.channel() != null) {
                    String serverIp = String.valueOf(ctx.channel().remoteAddress());
                    String clientIp = String.valueOf(ctx.channel().localAddress());
                    CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "serverIp:" + serverIp + "clientIp:" + clientIp + "客户端长期没收到服务器推送数据");
                }
                // After closing, failure is reported and reConnectRun is posted at once; it
                // repeats every 20 s until channelActive removes it.
                ctx.close();
                onServerConnectListener.onConnectFailed("掉线了");
                mHanler.post(reConnectRun);

            } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                if (ctx.channel() != null) {
                    String serverIp = String.valueOf(ctx.channel().remoteAddress());
                    String clientIp = String.valueOf(ctx.channel().localAddress());
                    CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "serverIp:" + serverIp + "clientIp:" + clientIp + "客户端长期未向服务器发送数据");
                }
                // Clears only the pending heartbeat; scheduled reconnects and received messages
                // not yet delivered stay queued. A heartbeat is then scheduled in 3 s.
                mHanler.removeCallbacks(heartRun);
                mHanler.postDelayed(heartRun, 3 * 1000);


            } else if (event.state().equals(IdleState.ALL_IDLE)) {
                LogErrorUtilKt.logNetWorkAndTvError("2");
                if (ctx.channel() != null) {
                    String serverIp = String.valueOf(ctx.channel().remoteAddress());
                    String clientIp = String.valueOf(ctx.channel().localAddress());
                    CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "serverIp:" + serverIp + "clientIp:" + clientIp + "长连接挂了");
                }
                // No reconnect is posted here; closing an active channel fires channelInactive,
                // which schedules one in 10 s.
                ctx.close();
                onServerConnectListener.onConnectFailed("掉线了");
            }
        }
    }

    /**
     * Heartbeat loop: sends one heartbeat and reschedules itself every 15 s; removing before
     * posting keeps at most one copy pending.
     */
    private Runnable heartRun = new Runnable() {
        @Override
        public void run() {
            sendHeartData();
            mHanler.removeCallbacks(heartRun);
            mHanler.postDelayed(heartRun, 15 * 1000);
        }
    };

    /**
     * Reconnect loop: asks NettyClient to connect and retries every 20 s until channelActive
     * removes it; connect returns early after a manual disconnect, but the loop keeps posting.
     */
    private Runnable reConnectRun = new Runnable() {
        @Override
        public void run() {
            NettyClient.getInstance().connect();
            mHanler.removeCallbacks(reConnectRun);
            mHanler.postDelayed(reConnectRun, 20 * 1000);
        }
    };

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        String serverIp = String.valueOf(ctx.channel().remoteAddress());
        String clientIp = String.valueOf(ctx.channel().localAddress());
        CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "client 收到 掉线 消息serverIp:" + serverIp + "clientIp:" + clientIp);
        // Reconnect starts 10 s after the drop. Failure is reported before isConnected is cleared,
        // so NettyClient's wrapper listener, which forwards only while connected, still passes it
        // on.
        mHanler.postDelayed(reConnectRun, 10 * 1000);
        onServerConnectListener.onConnectFailed("掉线了");
        NettyClient.getInstance().isConnected = false;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        String serverIp = String.valueOf(ctx.channel().remoteAddress());
        String clientIp = String.valueOf(ctx.channel().localAddress());
        CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "client 收到 连接成功 消息serverIp:" + serverIp + "clientIp:" + clientIp);
        // Stops any pending reconnect loop. isConnected is set true before onConnectSuccess, so
        // NettyClient's wrapper, which forwards only when not yet connected, stays silent for this
        // event.
        mHanler.removeCallbacks(reConnectRun);
        NettyClient.getInstance().isConnected = true;

        onServerConnectListener.onConnectSuccess();
        mctx = ctx;
        // First heartbeat after 2 s; heartRun then keeps a 15 s cycle.
        mHanler.postDelayed(heartRun, 2 * 1000);

    }

    /**
     * The heartbeat is a Message built from (0, 0, text) and is skipped while no context is
     * stored.
     */
    private void sendHeartData() {
        try {
            Message message = new Message(0, 0, "client心跳");
            if (mctx != null) {
                if (mctx.channel() != null) {
                    mctx.channel().writeAndFlush(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // super passes the exception on down the pipeline first.
        super.exceptionCaught(ctx, cause);
        cause.printStackTrace();
        if (ctx.channel() != null) {
            try {
                String serverIp = String.valueOf(ctx.channel().remoteAddress());
                String clientIp = String.valueOf(ctx.channel().localAddress());
                String message = cause.getMessage();
                CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "serverIp:" + serverIp + "clientIp:" + clientIp + "tv client 触发了异常" + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reports the cause text, marks the link down, then closes and forgets the held context.
        onServerConnectListener.onConnectFailed("" + cause.getMessage());
        NettyClient.getInstance().isConnected = false;
        mctx.close();
        mctx = null;
    }

    /**
     * Replaces the receiver; deliveries already posted read the field when they run, so they go to
     * the newest listener.
     */
    public void holdListener(OnReceiveListener listener) {
        this.listener = listener;
    }

}

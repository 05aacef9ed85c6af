/*
 * Handles inbound traffic for every client channel. Each received Message is posted to a
 * main-thread Handler and delivered to the OnReceiveListener. While connected, a heartbeat is sent
 * every 15 s, and after a drop a reconnect loop runs. Connection state is written straight to
 * NettyClient.isConnected and reported to the OnServerConnectListener wrapper installed by
 * NettyClient.connect(address, listener). That wrapper must be set before any channel event,
 * because the callbacks call it without a null check. channelActive stops the reconnect loop and
 * starts the heartbeat; channelInactive and reader idle start the loop.
 */
package com.dianping.horai.utils.lannet.client;

import android.os.Handler;
import android.os.Looper;

import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogErrorUtilKt;
import com.dianping.horai.utils.lannet.business.CodeConstants;
import com.dianping.horai.utils.lannet.core.OnReceiveListener;
import com.dianping.horai.utils.lannet.core.OnServerConnectListener;
import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 处理服务端socket消息,分发消息
 */
@ChannelHandler.Sharable
public class Dispatcher extends SimpleChannelInboundHandler<Object> {
    private static final String TAG = "lannet";
    private OnReceiveListener listener;
    private OnServerConnectListener onServerConnectListener;

    /**
     * The context from the last channelActive; the heartbeat writes through it, and only
     * exceptionCaught clears it.
     */
    private ChannelHandlerContext mctx;

    private String serverIp;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setOnServerConnectListener(OnServerConnectListener onServerConnectListener) {
        this.onServerConnectListener = onServerConnectListener;
    }

    /**
     * The Handler is bound to the main looper, so message delivery, the heartbeat and reconnects
     * all run on the main thread, one at a time.
     */
    public Dispatcher() {
        if(mHanler==null)
        mHanler = new Handler(Looper.getMainLooper());
    }

    private Handler mHanler;

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object msg) throws Exception {
        if (msg != null) {//接受到消息，根据code 的类型回调 操作
            // The listener is read when the runnable runs, not when it is posted, so a listener
            // set later through holdListener still gets messages that are already queued. Objects
            // that are not a Message are dropped there.
            mHanler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && msg instanceof Message) {
                        listener.handleReceive((Message) msg);
                    }
                }
            });
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // The event is passed on down the pipeline first, then acted on here.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            if (event.state().equals(IdleState.READER_IDLE)) {
                //长期没收到服务器推送的数据
                if (ctx.channel() != null) {
                    CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "serverIp:" + ctx.channel().remoteAddress() + "clientIp:" + ctx.channel().localAddress() + "客户端长期没收到服务器推送数据");
                }
                // Closing the channel also triggers channelInactive, which posts a second
                // reconnect 10 s later. The reconnect posted here runs first, removes every
                // pending copy and reposts itself, so only one stays queued.
                ctx.close();
                onServerConnectListener.onConnectFailed("掉线了");
                mHanler.post(reConnectRun);
            } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                //长期未向服务器发送数据
                if (ctx.channel() != null) {
                    CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "serverIp:" + ctx.channel().remoteAddress() + "clientIp:" + ctx.channel().localAddress() + "客户端长期未向服务器发送数据");
                }
                // This clears only the pending heartbeat; scheduled reconnects and received
                // messages not yet delivered stay queued. Only then is the heartbeat
                // restarted, 3 s later.
                mHanler.removeCallbacks(heartRun);
                mHanler.postDelayed(heartRun, 3 * 1000);
            } else if (event.state().equals(IdleState.ALL_IDLE)) {
                //长期没有接收发送数据
                LogErrorUtilKt.logNetWorkAndTvError("2");
                if (ctx.channel() != null) {
                    CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "serverIp:" + ctx.channel().remoteAddress() + "clientIp:" + ctx.channel().localAddress() + "长连接挂了");
                }
                ctx.close();
                onServerConnectListener.onConnectFailed("掉线了");
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "client 收到 掉线 消息" + "serverIp:" + ctx.channel().remoteAddress() + "clientIp:" + ctx.channel().localAddress());
        // The failure is reported before isConnected is cleared. NettyClient's wrapper only
        // forwards a failure while isConnected is true and clears it itself, so reversing these
        // lines would hide the drop from the caller.
        mHanler.postDelayed(reConnectRun, 1000 * 10);
        onServerConnectListener.onConnectFailed("掉线了");
        NettyClient.getInstance().isConnected = false;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "client 收到 连接成功 消息" + "serverIp:" + ctx.channel().remoteAddress() + "clientIp:" + ctx.channel().localAddress());
        mHanler.removeCallbacks(reConnectRun);
        // isConnected is set before the callback, so the wrapper's !isConnected check fails and
        // does not forward this success. The caller hears of success through NettyClient's connect
        // future listener instead.
        NettyClient.getInstance().isConnected = true;
        onServerConnectListener.onConnectSuccess();
        mctx = ctx;
        // The first heartbeat goes out 2 s after the channel becomes active; heartRun then repeats
        // every 15 s.
        mHanler.postDelayed(heartRun, 2000);
    }

    private Runnable reConnectRun = new Runnable() {
        @Override
        public void run() {
            NettyClient.getInstance().connect();

            // Removing first leaves exactly one pending copy. The loop keeps going whatever
            // connect() does; it only stops through channelActive.
            mHanler.removeCallbacks(reConnectRun);
            mHanler.postDelayed(reConnectRun, 1000 * 20);
        }
    };

    /**
     * Nothing here removes heartRun when the channel drops. Each run still writes as long as mctx
     * is set, which lasts until exceptionCaught clears it.
     */
    private Runnable heartRun = new Runnable() {
        @Override
        public void run() {
            sendHeartData();

            mHanler.removeCallbacks(heartRun);
            mHanler.postDelayed(heartRun, 1000 * 15);
        }
    };

    private void sendHeartData() {
        try{
            String heart = "client心跳";
            Message msg = new Message(CodeConstants.CODE_HEART, 0, heart);
            //发送给服务端用来检测是否掉线
            if (mctx != null && mctx.channel() != null) {
                // This is called on the main thread; Netty hands the write to the channel's event
                // loop.
                mctx.channel().writeAndFlush(msg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {//处理异常
        super.exceptionCaught(ctx, cause);
        cause.printStackTrace();
        //自定义异常捕获
        if (ctx.channel() != null) {
            try {
                CommonUtilsKt.sendNovaCodeLog(Dispatcher.class, "serverIp:" + ctx.channel().remoteAddress() + "clientIp:" + ctx.channel().localAddress() + "tv client 触发了异常" + cause.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // isConnected is usually still true at this point, so the wrapper forwards the failure. A
        // cause with no message is reported as "null".
        onServerConnectListener.onConnectFailed("" + cause.getMessage());
        NettyClient.getInstance().isConnected = false;
        if (mctx != null) {
            // Closing the stored context leads to channelInactive, which schedules a reconnect.
            // Setting mctx to null then stops heartbeat writes.
            mctx.close();
        }
        mctx = null;

    }

    /**
     * NettyClient.init calls this; it replaces the single receiver that gets every inbound
     * Message.
     */
    public void holdListener(OnReceiveListener listener) {
        this.listener = listener;
    }
}

/*
 * Handles every client connection of the server: it keeps ChannelGroups in step with open
 * channels, passes decoded Messages to the OnServerHandlerListener and reports connects and
 * disconnects, logging remotely through sendNovaCodeLog. A single instance serves all connections,
 * so the listener, the static date format and the counter are common to every channel. For one
 * connection the calls run handlerAdded, channelActive, channelRead0 once per message, then
 * channelInactive and handlerRemoved on close; idle timeouts and exceptions close the channel
 * early, which still leads to those close callbacks.
 */
package com.dianping.horai.utils.lannet.server;

import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.lannet.core.ChannelGroups;
import com.dianping.horai.utils.lannet.core.Reply;
import com.dianping.horai.utils.lannet.core.Util;
import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Required because NettyServer adds this same instance to every connection's pipeline, and Netty
 * refuses to add a non-Sharable handler more than once.
 */
@ChannelHandler.Sharable
public class ServerChannelHandler extends SimpleChannelInboundHandler<Object> {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final AtomicInteger response = new AtomicInteger();
    private OnServerHandlerListener serverHandlerListener;
    private int port;
    private String serverIp;
    private int latastServerAPI = 1;

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object obj) throws Exception {
        if (obj == null) return;
        Channel incoming = channelHandlerContext.channel();
        if (obj instanceof Message) {
            Message msg = (Message) obj;
            serverHandlerListener.onMsgHandle(msg, incoming);
        }
    }

    @Override
    public void handlerAdded(ChannelHandlerContext channelHandlerContext) throws Exception {
        Channel incoming = channelHandlerContext.channel();
        // The same check in channelActive keeps the two hooks from adding one channel twice.
        if (!ChannelGroups.contains(incoming)) {
            ChannelGroups.add(incoming);
            if (serverHandlerListener != null) {
                serverHandlerListener.onNewClientConnected(ChannelGroups.size(), " 已连接客户端总数：" + ChannelGroups.size() + "\n" + incoming.remoteAddress().toString().substring(1), incoming.localAddress().toString().substring(1), SDF.format(new Date()));
            }
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext channelHandlerContext) throws Exception {
        // Flushes any writes queued during a read burst once that burst ends.
        channelHandlerContext.flush();
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext channelHandlerContext) throws Exception {
        // Runs as the channel is torn down, removing it from ChannelGroups whether or not
        // channelInactive already did.
        ChannelGroups.discard(channelHandlerContext.channel());
        channelHandlerContext.close();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext channelHandlerContext, Object evt) throws Exception {
        // Passes the event on first so that later handlers still see it.
        super.userEventTriggered(channelHandlerContext, evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            // Reader and writer idle only log; all-idle, meaning 60 s with neither reads nor
            // writes, also reports the client as disconnected and closes it.
            if (event.state().equals(IdleState.READER_IDLE)) {
                // 服务器60S没收到客户端推送
                if (channelHandlerContext.channel() != null) {
                    CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class, "READER_IDLE", "clientIp:" + Util.getClientIp(channelHandlerContext.channel()) + "serverIp:" + channelHandlerContext.channel().localAddress() + "服务器 60s 没收客户端到推送数据");
                }
            } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                // 服务端60S未向客户端发送数据
                if (channelHandlerContext.channel() != null) {
                    CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class, "WRITER_IDLE", "clientIp:" + Util.getClientIp(channelHandlerContext.channel()) + "serverIp:" + channelHandlerContext.channel().localAddress() + "服务端 60s 未向客户端发送数据");
                }
            } else if (event.state().equals(IdleState.ALL_IDLE)) {
                // 服务器端60S没有数据收发，视为长连接断开
                if (channelHandlerContext.channel() != null) {
                    CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class, "ALL_IDLE", "clientIp:" + Util.getClientIp(channelHandlerContext.channel()) + "serverIp:" + channelHandlerContext.channel().localAddress() + "60s 没有数据收发 长连接挂了");
                    // The close happens only when a listener is set, and it then runs
                    // channelInactive, which reports the same disconnect again, so the listener
                    // can get false twice.
                    if (serverHandlerListener != null) {
                        serverHandlerListener.onClientConnectStatusChanged(Util.getClientIp(channelHandlerContext.channel()), new Reply(channelHandlerContext.channel()), false);
                        channelHandlerContext.close();
                    }
                }
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Removes the closed channel and reports it as disconnected, with a Reply wrapping the now
        // inactive channel.
        super.channelInactive(ctx);
        Channel incoming = ctx.channel();
        if (ChannelGroups.contains(incoming)) {
            ChannelGroups.discard(incoming);
        }
        CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class, "channelInactive", "server收到 掉线 消息clientIp:" + Util.getClientIp(ctx.channel()) + "serverIp:" + ctx.channel().localAddress());
        if (serverHandlerListener != null) {
            serverHandlerListener.onClientConnectStatusChanged(Util.getClientIp(incoming), new Reply(incoming), false);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Adds the channel if handlerAdded has not, logs it, and reports the client as connected
        // with a Reply the listener can use to answer it.
        Channel incoming = ctx.channel();
        if (!ChannelGroups.contains(incoming)) {
            ChannelGroups.add(incoming);
        }
        CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class, "channelActive", "server收到 连接成功 消息serverIp:" + Util.getClientIp(ctx.channel()) + "clientIp:" + ctx.channel().remoteAddress());
        if (serverHandlerListener != null) {
            serverHandlerListener.onClientConnectStatusChanged(Util.getClientIp(incoming), new Reply(incoming), true);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext channelHandlerContext, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        if (channelHandlerContext.channel() != null) {
            try {
                //日志上报失败不影响后续处理
                CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class, "exceptionCaught", "server收到 异常 消息" + throwable.getMessage() + "serverIp:" + channelHandlerContext.channel().localAddress() + "clientIp:" + Util.getClientIp(channelHandlerContext.channel()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (serverHandlerListener != null) {
            serverHandlerListener.onClientConnectStatusChanged(Util.getClientIp(channelHandlerContext.channel()), new Reply(channelHandlerContext.channel()), false);
        }

        ChannelGroups.discard(channelHandlerContext.channel());
        response.decrementAndGet();
        channelHandlerContext.close();
    }

    public OnServerHandlerListener getServerHandlerListener() {
        return serverHandlerListener;
    }

    /**
     * NettyServer sets this once in init and reads it back to send isInited.
     */
    public void setServerHandlerListener(OnServerHandlerListener serverHandlerListener) {
        this.serverHandlerListener = serverHandlerListener;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getLatastServerAPI() {
        return latastServerAPI;
    }

    public void setLatastServerAPI(int latastServerAPI) {
        this.latastServerAPI = latastServerAPI;
    }
}

/*
 * One instance serves every client channel, which Netty allows only for handlers marked Sharable.
 * It keeps ChannelGroups in step with open connections. A channel joins on handlerAdded or
 * channelActive, whichever runs first, and leaves on going inactive, on removal or on error.
 * Decoded Messages and connection changes go to the OnServerHandlerListener that NettyServer sets
 * before binding. Idle, connect, disconnect and error events are logged with the client and server
 * addresses.
 */
package com.dianping.horai.old.lannet.server;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.dianping.horai.old.lannet.core.Reply;
import com.dianping.horai.old.lannet.core.Util;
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
 * 服务端的消息与连接处理器。
 * 注意@Sharable 这个注解,代表这个Handler是可以跨Socket复用的
 */
@ChannelHandler.Sharable
public class ServerChannelHandler extends SimpleChannelInboundHandler<Object> {

    /**
     * Formats the connection time passed to onNewClientConnected as year-month-day
     * hours:minutes:seconds.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日期转换

    private OnServerHandlerListener serverHandlerListener;//给用户回调方法

    private String serverIp;//服务器ip

    private int port;//服务器端口

    /**
     * NettyServer sets this to 1 during init.
     */
    private int latastServerAPI = 1;//最新版本号

    private static final AtomicInteger response = new AtomicInteger();

    /**
     * Server服务端收到客户端消息  处理收到的信息
     *
     * @param ctx 服务连接对象
     * @param msg 消息
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg == null) return;
        Channel channel = ctx.channel();
        // Only Message objects reach the listener, together with the channel so the listener can
        // reply on it; other types are dropped.
        if (msg instanceof Message) {
            serverHandlerListener.onMsgHandle((Message) msg, channel);
        }
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        // Server服务端收到客户端连接消息  处理收到的信息
        Channel channel = ctx.channel();
        // channelActive makes the same contains check, which keeps a channel from being added
        // twice, whichever of the two runs first.
        if (!ChannelGroups.contains(channel)) {
            ChannelGroups.add(channel);
            if (serverHandlerListener != null) {
                // The listener receives the group size, a text holding that count, a newline and
                // the client address without its leading slash, the local address, and the current
                // time.
                serverHandlerListener.onNewClientConnected(ChannelGroups.size(),
                        " 已连接客户端总数：" + ChannelGroups.size() + "\n" + channel.remoteAddress().toString().substring(1),
                        channel.localAddress().toString().substring(1),
                        SDF.format(new Date()));
            }
        }
    }

    /**
     * 读取完成后刷新缓冲
     */
    @Override
    public void channelReadComplete(ChannelHandlerContext context) throws Exception {
        // Pushes out anything written without a flush while this batch was being read.
        context.flush();
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        // Once this handler leaves the channel's pipeline, removes the channel from the broadcast
        // group and closes it.
        ChannelGroups.discard(ctx.channel());
        ctx.close();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            // READER_IDLE and WRITER_IDLE are only logged, and the connection stays open.
            if (event.state().equals(IdleState.READER_IDLE)) {// 表示通道在60秒内未发生读事件，触发读空闲
                if (ctx.channel() != null) {
                    String clientIp = Util.getClientIp(ctx.channel());
                    String serverIp = String.valueOf(ctx.channel().localAddress());
                    CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class,"READER_IDLE", "clientIp:" + clientIp + "serverIp:" + serverIp + "服务器 60s 没收客户端到推送数据");
                }
            } else if (event.state().equals(IdleState.WRITER_IDLE)) {    //表示通道在60秒内未发生写事件，触发写空闲
                if (ctx.channel() != null) {
                    String clientIp = Util.getClientIp(ctx.channel());
                    String serverIp = String.valueOf(ctx.channel().localAddress());
                    CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class,"WRITER_IDLE", "clientIp:" + clientIp + "serverIp:" + serverIp + "服务端 60s 未向客户端发送数据");
                }
            } else if (event.state().equals(IdleState.ALL_IDLE) && ctx.channel() != null) {   //表示通道在60秒内未发生读写事件，触发通用空闲
                // Only ALL_IDLE ends the connection, and only when a listener is set. The listener
                // is told the client is gone. The close then triggers channelInactive, which
                // reports the same client as disconnected again.
                String clientIp = Util.getClientIp(ctx.channel());
                String serverIp = String.valueOf(ctx.channel().localAddress());
                CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class,"ALL_IDLE", "clientIp:" + clientIp + "serverIp:" + serverIp + "60s 没有数据收发 长连接挂了");
                if (serverHandlerListener != null) {
                    serverHandlerListener.onClientConnectStatusChanged(Util.getClientIp(ctx.channel()), new Reply(ctx.channel()), false);
                    ctx.close();
                }
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Channel channel = ctx.channel();
        // With the contains check, cleanup does no harm if exceptionCaught has already discarded
        // the channel.
        if (ChannelGroups.contains(channel)) {
            ChannelGroups.discard(channel);
        }
        //表示客户端关闭
        String clientIp = Util.getClientIp(ctx.channel());
        String serverIp = String.valueOf(ctx.channel().localAddress());
        CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class,"channelInactive", "server收到 掉线 消息" + "clientIp:" + clientIp + "serverIp:" + serverIp);
        if (serverHandlerListener != null) {
            serverHandlerListener.onClientConnectStatusChanged(Util.getClientIp(channel), new Reply(channel), false);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Channel channel = ctx.channel();
        if (!ChannelGroups.contains(channel)) {
            ChannelGroups.add(channel);
        }

        //表示客户端打开
        String clientIp = Util.getClientIp(ctx.channel());
        String serverIp = String.valueOf(ctx.channel().localAddress());
        CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class,"channelActive", "server收到 连接成功 消息" + "serverIp:" + serverIp + "clientIp:" + clientIp);

        // Reports the client as connected, with a Reply bound to this channel that the listener
        // can keep to answer the client later.
        if (serverHandlerListener != null) {
            serverHandlerListener.onClientConnectStatusChanged(Util.getClientIp(channel), new Reply(channel), true);
        }
    }


    // 下面这个方法使用与当Netty由于IO错误或者处理器在处理事件时抛出的异常时调用.在大部分情况下，捕获的异常应该被记录下来并且把关联的channel给关闭掉.
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        if (ctx.channel() != null) {
            // Logging sits inside its own try, so a failure while building the log text cannot
            // skip the cleanup below.
            try {
                String causes = cause.getMessage();
                String serverIps = String.valueOf(ctx.channel().localAddress());
                String clientIps = Util.getClientIp(ctx.channel());
                CommonUtilsKt.sendNovaCodeLog(ServerChannelHandler.class,"exceptionCaught", "server收到 异常 消息" + causes + "serverIp:" + serverIps + "clientIp:" + clientIps);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The client is reported as disconnected, removed from the group and closed; the close
        // then also triggers channelInactive.
        if (serverHandlerListener != null) {
            serverHandlerListener.onClientConnectStatusChanged(Util.getClientIp(ctx.channel()), new Reply(ctx.channel()), false);
        }
        ChannelGroups.discard(ctx.channel());
        response.decrementAndGet();
        ctx.close();
    }

    public OnServerHandlerListener getServerHandlerListener() {
        return serverHandlerListener;
    }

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

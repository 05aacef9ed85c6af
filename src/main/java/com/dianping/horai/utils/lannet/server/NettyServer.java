/*
 * Runs one process-wide TCP server on port 8338. init builds a single shared ServerChannelHandler,
 * wires each accepted connection's pipeline, binds synchronously and reports success through
 * isInited; shutDown stops the event loops and reports false. isInit makes repeat init calls only
 * re-notify, and shutDown clears it so the server can start again. Broadcasts are handed to
 * ChannelGroups, which the handler fills as clients connect.
 */
package com.dianping.horai.utils.lannet.server;

import com.dianping.horai.utils.lannet.core.ChannelGroups;
import com.dianping.horai.utils.lannet.core.Config;
import com.dianping.horai.utils.lannet.core.CustomDecoder;
import com.dianping.horai.utils.lannet.core.CustomEncoder;
import com.dianping.horai.utils.lannet.data.Message;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class NettyServer {

    private NettyServer() {

    }

    private static NettyServer INSTANCE;

    private ChannelFuture channelFuture;
    private boolean isInit;
    private ServerChannelHandler serverChannelHandler;
    private NioEventLoopGroup mWorkerGroup;//work线程

    public static NettyServer getInstance() {
        if (INSTANCE == null) {
            synchronized (NettyServer.class) {
                if (INSTANCE == null)
                    INSTANCE = new NettyServer();
            }
        }
        return INSTANCE;
    }

    public static final int PORT = 8338;

    public void init(final OnServerHandlerListener onServerHandlerListener) {
        // A repeat call reports true only to the listener passed now; the handler keeps the
        // listener from the first successful call.
        if (isInit) {
            onServerHandlerListener.isInited(true);
            return;
        }
        try {
            // One handler instance serves every connection, so it must be Sharable and its fields
            // are common to all channels.
            serverChannelHandler = new ServerChannelHandler();
            serverChannelHandler.setLatastServerAPI(1);
            serverChannelHandler.setServerHandlerListener(onServerHandlerListener);
            mWorkerGroup = new NioEventLoopGroup();
            ServerBootstrap mServerBootstrap = new ServerBootstrap();
            // The single-argument group runs both the accepting of connections and all client I/O
            // on the same event loops.
            mServerBootstrap.group(mWorkerGroup)
                    .localAddress(new InetSocketAddress(PORT))
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            // Inbound bytes pass through the decoder, then the idle timer, then
                            // the handler; outbound Messages travel back through the encoder.
                            ch.pipeline().addLast("decoder", new CustomDecoder(Config.MAX_FRAME_LENGTH, Config.LENGTH_FIELD_OFFSET, Config.LENGTH_FIELD_LENGTH, Config.LENGTH_ADJUSTMENT, Config.INITIAL_BYTES_TO_STRIP, false));
                            ch.pipeline().addLast("encoder", new CustomEncoder());
                            //用于触发IdleState事件
                            ch.pipeline().addLast("ping", new IdleStateHandler(60, 60, 60, TimeUnit.SECONDS));
                            ch.pipeline().addLast("handler", serverChannelHandler);
                        }
                    })
                    .option(ChannelOption.SO_BACKLOG, 128)          // determining the number of connections queued
                    .childOption(ChannelOption.SO_KEEPALIVE, true); // 保持连接

            // sync blocks until the port is bound; a bind failure throws, is printed, and leaves
            // isInit false with no isInited callback.
            channelFuture = mServerBootstrap.bind(PORT).sync();
            isInit = true;
            if (serverChannelHandler.getServerHandlerListener() != null) {
                if (serverChannelHandler.getServerHandlerListener() != null) {
                    serverChannelHandler.getServerHandlerListener().isInited(isInit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void broadcast(Message message) {
        ChannelGroups.broadcast(message);
    }

    /**
     * Identical to broadcast: both go through ChannelGroups.broadcast.
     */
    public void broadcastTv(Message message) {
        ChannelGroups.broadcast(message);
    }

    public void shutDown() {
        if (channelFuture == null || !channelFuture.isSuccess())
            return;
        isInit = false;
        if (channelFuture.channel() != null) {
            channelFuture.channel().closeFuture();
        }

        if (mWorkerGroup != null) {
            // Stops the event loops that run the server socket and its client connections.
            mWorkerGroup.shutdownGracefully();
        }

        if (serverChannelHandler.getServerHandlerListener() != null) {
            serverChannelHandler.getServerHandlerListener().isInited(isInit);
        }

    }

}

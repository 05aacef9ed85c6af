/*
 * Runs one TCP server on port 8338 that accepts clients and builds each connection's pipeline.
 * getInstance returns the one shared object. init binds the port and reports the outcome through
 * OnServerHandlerListener.isInited. Every accepted channel gets its own decoder, encoder and idle
 * handler, but all channels share one ServerChannelHandler, which holds that listener. shutDown
 * undoes init and reports false through the same listener.
 */
package com.dianping.horai.old.lannet.server;

import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.dianping.horai.old.lannet.core.Config;
import com.dianping.horai.old.lannet.core.CustomDecoder;
import com.dianping.horai.old.lannet.core.CustomEncoder;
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

    public static final int PORT = 8338;

    private ChannelFuture channelFuture;

    private NioEventLoopGroup mWorkerGroup;

    private ServerChannelHandler serverChannelHandler;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile NettyServer INSTANCE;

    /**
     * Set only after a successful bind and cleared by shutDown; while it is true, a second init
     * skips binding.
     */
    private boolean isInit;

    public static NettyServer getInstance() {
        if (INSTANCE == null) {
            synchronized (NettyServer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NettyServer();
                }
            }
        }
        return INSTANCE;
    }

    public void init(OnServerHandlerListener serverHandlerListener) {
        // A repeated call keeps the listener from the first successful init and only tells the new
        // listener that the server is up.
        if (isInit) {
            serverHandlerListener.isInited(true);
            return;
        }

        try {
            serverChannelHandler = new ServerChannelHandler();
            serverChannelHandler.setLatastServerAPI(1);
            serverChannelHandler.setServerHandlerListener(serverHandlerListener);
            mWorkerGroup = new NioEventLoopGroup();
            ServerBootstrap b = new ServerBootstrap();

            // A single event loop group is passed, so the same threads both accept connections and
            // serve the accepted channels.
            b.group(mWorkerGroup)
                    .localAddress(new InetSocketAddress(PORT))
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel socketChannel) throws Exception {
                            // Inbound bytes pass the decoder, then the idle handler, then the
                            // shared handler, while outbound Messages reach the encoder. The idle
                            // handler sends an IdleStateEvent to userEventTriggered after 60
                            // seconds without reads, without writes, or without either.
                            socketChannel.pipeline().addLast("decoder",
                                    new CustomDecoder(Config.MAX_FRAME_LENGTH, Config.LENGTH_FIELD_OFFSET,
                                            Config.LENGTH_FIELD_LENGTH, Config.LENGTH_ADJUSTMENT,
                                            Config.INITIAL_BYTES_TO_STRIP, false));
                            socketChannel.pipeline().addLast("encoder",
                                    new CustomEncoder());
                            /*检测心跳*/
                            socketChannel.pipeline().addLast("ping", new IdleStateHandler(60, 60, 60, TimeUnit.SECONDS));
                            socketChannel.pipeline().addLast("handler", serverChannelHandler);
                        }
                    })
                    .option(ChannelOption.SO_BACKLOG, 128)
                    .childOption(ChannelOption.SO_KEEPALIVE, true);

            //绑定端口，开启监听
            channelFuture = b.bind(PORT).sync();
            // Reached only when the blocking bind succeeds. A bind failure throws into the catch
            // below, so isInit stays false and the listener is not called.
            isInit = true;

            if (serverChannelHandler.getServerHandlerListener() != null) {
                serverChannelHandler.getServerHandlerListener().isInited(isInit);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (mWorkerGroup != null) {
                mWorkerGroup.shutdownGracefully();
            }
        }
    }


    /**
     * Both broadcast methods hand the message to ChannelGroups, which holds the channels that
     * ServerChannelHandler registers.
     */
    public void broadcast(Message message) {
        ChannelGroups.broadcast(message);
    }

    public void  broadcastTv(Message message) {
        ChannelGroups.broadcast(message);
    }

    /**
     * 关闭服务端，释放资源
     */
    public void shutDown() {
        // Does nothing unless init bound the port successfully.
        if (channelFuture == null || !channelFuture.isSuccess()) {
            return;
        }

        isInit = false;
        if (channelFuture.channel() != null) {
            channelFuture.channel().closeFuture();
        }
        // Shutting down the group also closes the channels registered on its event loops.
        if (mWorkerGroup != null) {
            mWorkerGroup.shutdownGracefully();
        }
        if (serverChannelHandler.getServerHandlerListener() != null) {
            serverChannelHandler.getServerHandlerListener().isInited(isInit);
        }

    }

    private NettyServer() {

    }

}

/*
 * Makes one connection attempt on NettyClient's thread pool. It waits 500 ms, builds an event loop
 * group and a bootstrap, then connects to the stored address. The pipeline decodes inbound frames,
 * encodes outbound messages, raises idle events and hands everything to the shared Dispatcher.
 * NettyClient's future listener is added first. A second listener then shuts down the group when
 * the connect fails, or later when the connected channel closes. NettyClient creates a new task
 * for every connect, so each run starts with null fields and builds a fresh group.
 */
package com.dianping.horai.utils.lannet.client;

import com.dianping.horai.utils.lannet.core.CustomDecoder;
import com.dianping.horai.utils.lannet.core.CustomEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * Class as Netty Tcp Client connect task.
 */
public class ClientConnectTask implements Runnable {
    private InetSocketAddress mServerAddress;
    private Dispatcher mDispatcher;
    private NioEventLoopGroup mWorkerGroup;
    private Bootstrap mBootstrap;
    private ChannelFutureListener channelFutureListener;

    public void setmServerAddress(InetSocketAddress mServerAddress) {
        this.mServerAddress = mServerAddress;
    }

    public void setmDispatcher(Dispatcher mDispatcher) {
        this.mDispatcher = mDispatcher;
    }

    public void setChannelFutureListener(ChannelFutureListener channelFutureListener) {
        this.channelFutureListener = channelFutureListener;
    }

    @Override
    public void run() {
        try {
            // An interrupt during this wait falls into the catch below; on a fresh task
            // mWorkerGroup is still null there, so nothing is shut down.
            Thread.sleep(500);
            // A group that is shutting down cannot register new channels, so a new group is made
            // and any bootstrap tied to the old one is dropped.
            if (mWorkerGroup == null || mWorkerGroup.isShuttingDown()) {
                mWorkerGroup = new NioEventLoopGroup();
                mBootstrap = null;
            }
            if (mBootstrap == null) {
                mBootstrap = new Bootstrap();
                mBootstrap.group(mWorkerGroup)
                        .channel(NioSocketChannel.class)
                        .option(ChannelOption.TCP_NODELAY, true)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel socketChannel) throws Exception {
                                ChannelPipeline pipeline = socketChannel.pipeline();
                                pipeline.addLast("decoder", new CustomDecoder(1048576, 12, 4, 0, 0, false));//inbound
                                pipeline.addLast("encoder", new CustomEncoder());//outbound
                                // The 60 s reader, writer and all-idle timeouts raise the
                                // IdleStateEvents that Dispatcher.userEventTriggered acts on.
                                // Dispatcher's 15 s heartbeat normally keeps the writer and
                                // all-idle timers from firing.
                                pipeline.addLast("ping", new IdleStateHandler(60, 60, 60, TimeUnit.SECONDS));
                                // The same Dispatcher instance goes into every channel's pipeline,
                                // which is why it is marked Sharable.
                                pipeline.addLast("handler", mDispatcher);
                            }
                        })
                        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000);
            }

            ChannelFuture future = mBootstrap.connect(mServerAddress);
            // Netty notifies listeners in the order they were added, so NettyClient records the
            // channel or reports the failure before the group is shut down.
            future.addListener(channelFutureListener);
            // Copied into a final local so that the listeners shut down the group this attempt
            // used.
            final NioEventLoopGroup workerGroup = mWorkerGroup;
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture f) throws Exception {
                    if (f.isSuccess()) {
                        f.channel().closeFuture().addListener(new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture closeFuture) throws Exception {
                                // Closing the channel also ends its event loop group, so a
                                // reconnect has to go through a new task and a new group.
                                workerGroup.shutdownGracefully();
                            }
                        });
                    } else {
                        workerGroup.shutdownGracefully();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if(mWorkerGroup!=null){
                    // sync blocks this pool thread until the group has finished shutting down.
                    mWorkerGroup.shutdownGracefully().sync();
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }
}

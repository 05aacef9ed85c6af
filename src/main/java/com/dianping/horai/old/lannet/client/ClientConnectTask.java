/*
 * Runnable that opens one TCP connection to the server on a pool thread. Before it runs, the
 * caller sets the address, the Dispatcher and a connect listener. run waits 500 ms, builds a Netty
 * Bootstrap whose pipeline decodes frames, encodes, watches for idleness and dispatches, then
 * connects asynchronously. The caller's listener sees the outcome first; a second listener then
 * shuts the event loop group down when connecting fails or, later, when the channel closes, so
 * each task instance owns its own group.
 */
package com.dianping.horai.old.lannet.client;

import com.dianping.horai.old.lannet.core.CustomDecoder;
import com.dianping.horai.old.lannet.core.CustomEncoder;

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

public class ClientConnectTask implements Runnable {

    /**
     * Created in run and shut down by the listeners in run once the connection fails or closes.
     */
    private NioEventLoopGroup mWorkerGroup;
    private InetSocketAddress mServerAddress;
    private Bootstrap mBootstrap;
    private ChannelFutureListener channelFutureListener;
    private Dispatcher mDispatcher;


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
            // Every attempt is delayed by half a second before any setup.
            Thread.sleep(500);
            if (mWorkerGroup == null) {
                mWorkerGroup = new NioEventLoopGroup();
            }

            if (mBootstrap == null) {
                mBootstrap = new Bootstrap();
                mBootstrap
                        .group(mWorkerGroup)
                        .channel(NioSocketChannel.class)
                        .option(ChannelOption.TCP_NODELAY, true)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel socketChannel) throws Exception {
                                ChannelPipeline pipeline = socketChannel.pipeline();
                                // 1 << 20 equals 1,048,576, passed as the decoder's first
                                // argument.
                                pipeline.addLast("decoder", new CustomDecoder(1 << 20, 12, 4, 0, 0, false));
                                pipeline.addLast("encoder", new CustomEncoder());
                                // The same Dispatcher instance goes into every pipeline, which is
                                // why it is marked Sharable.
                                // Raises read, write and all-idle events after 60 seconds each.
                                pipeline.addLast("ping", new IdleStateHandler(60, 60, 60, TimeUnit.SECONDS));
                                pipeline.addLast("handler", mDispatcher);
                            }
                        })
                        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000);
            }

            // Copied into a final local so the anonymous listeners can shut down this task's
            // group.
            final NioEventLoopGroup workerGroup = mWorkerGroup;
            // Netty notifies listeners in the order they were added, so the caller's listener
            // records the result before the group is shut down.
            mBootstrap.connect(mServerAddress).addListener(channelFutureListener).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    // A failed connect leaves no channel to serve, so the group is released at
                    // once.
                    if (!future.isSuccess()) {
                        workerGroup.shutdownGracefully();
                        return;
                    }
                    // On success the group lives as long as the channel and is shut down when it
                    // closes, for any reason.
                    future.channel().closeFuture().addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture closeFuture) {
                            workerGroup.shutdownGracefully();
                        }
                    });
                }
            });

        } catch (Exception e) {
            // If building or connecting throws here, the worker group is shut down at once, and the
            // call waits until it is released.
            e.printStackTrace();
            try {
                if (mWorkerGroup != null) {
                    mWorkerGroup.shutdownGracefully().sync();
                }
            } catch (InterruptedException closeFutureException) {
                closeFutureException.printStackTrace();
            }
        }
    }
}

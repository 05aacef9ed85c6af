package com.meituan.diancan.nbconnect.lannet.client;

import com.meituan.diancan.nbconnect.lannet.netty.CustomDecoder;
import com.meituan.diancan.nbconnect.lannet.netty.CustomEncoder;

import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.INITIAL_BYTES_TO_STRIP;
import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.LENGTH_ADJUSTMENT;
import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.LENGTH_FIELD_LENGTH;
import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.LENGTH_FIELD_OFFSET;
import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.MAX_FRAME_LENGTH;

/**
 * One connection attempt to a server: builds the client pipeline (decoder, encoder, idle check,
 * the shared ClientMsgHandler) and reports the finished connect future to the listener.
 */
public class ClientConnectTask implements Runnable {
    private static NioEventLoopGroup group;

    private long readTimeOut;
    private long writeTimeout;
    private long allIdleTimeOut;
    private ClientMsgHandler clientMsgHandler;
    private OnConnectListener onConnectListener;
    private String ip;
    private int port;

    public interface OnConnectListener {
        /**
         * Called with the completed future, successful or not.
         */
        void onSuccess(ChannelFuture channelFuture);

        void onFailed(String failed);
    }

    public void setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setAllIdleTimeOut(long allIdleTimeOut) {
        this.allIdleTimeOut = allIdleTimeOut;
    }

    public void setClientMsgHandler(ClientMsgHandler clientMsgHandler) {
        this.clientMsgHandler = clientMsgHandler;
    }

    public void setChannelFutureListener(OnConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    public void setServerAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    private static synchronized NioEventLoopGroup getGroup() {
        if (group == null || group.isShuttingDown()) {
            group = new NioEventLoopGroup();
        }
        return group;
    }

    @Override
    public void run() {
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(getGroup())
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10 * 1000)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel socketChannel) throws Exception {
                            socketChannel.pipeline().addLast("decoder", new CustomDecoder(MAX_FRAME_LENGTH, LENGTH_FIELD_OFFSET, LENGTH_FIELD_LENGTH, LENGTH_ADJUSTMENT, INITIAL_BYTES_TO_STRIP, false));
                            socketChannel.pipeline().addLast("encoder", new CustomEncoder());
                            socketChannel.pipeline().addLast("ping", new IdleStateHandler(readTimeOut, writeTimeout, allIdleTimeOut, TimeUnit.MILLISECONDS));
                            socketChannel.pipeline().addLast("handler", clientMsgHandler);
                        }
                    });
            bootstrap.connect(ip, port).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    if (onConnectListener != null) {
                        onConnectListener.onSuccess(future);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (onConnectListener != null) {
                onConnectListener.onFailed(e.getLocalizedMessage() + "");
            }
        }
    }
}

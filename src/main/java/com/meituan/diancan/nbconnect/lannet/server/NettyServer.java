/*
 * Runs the LAN TCP server as a lazily created singleton. Setters store the config and listeners.
 * startServer then builds a pipeline of CustomDecoder, CustomEncoder, an idle-timeout handler and
 * a single ServerMsgHandler shared by all connections, and bind starts listening on the configured
 * port. Binding is asynchronous, so isInit turns true, and the init listener hears of success,
 * only once the bind completes. send, shutDown and disConnect act on the bound server and find a
 * device's connection through ChannelGroups by its remote address. The setters must run before
 * startServer, because it copies the config and listeners into the handler when it builds it.
 */
package com.meituan.diancan.nbconnect.lannet.server;

import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.INITIAL_BYTES_TO_STRIP;
import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.LENGTH_ADJUSTMENT;
import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.LENGTH_FIELD_LENGTH;
import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.LENGTH_FIELD_OFFSET;
import static com.meituan.diancan.nbconnect.lannet.netty.ConfigConst.MAX_FRAME_LENGTH;

import android.app.Application;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.util.Util;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.CustomDecoder;
import com.meituan.diancan.nbconnect.lannet.netty.CustomEncoder;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The setters and startServer write the fields on the caller's thread, while the bind listener
 * writes isInit on the event loop.
 */
public class NettyServer {
    /**
     * 单例
     */
    private static NettyServer INSTANCE;
    /**
     * 是否初始化
     */
    private boolean isInit;
    /**
     * 配置
     */
    private Config config;
    /**
     * worker线程组
     */
    private NioEventLoopGroup mWorkerGroup;
    /**
     * channel的future
     */
    private ChannelFuture channelFuture;
    /**
     * server消息处理器
     */
    private ServerMsgHandler serverMsgHandler;
    /**
     * 初始化监听
     */
    private OnInitStateListener onInitStateListener;
    /**
     * 消息处理监听
     */
    private OnMsgHandlerListener onMsgHandlerListener;
    /**
     * 连接状态监听
     */
    private OnConnectStateListener onConnectStateListener;
    /**
     * 当前server的ip
     */
    private String currentIp;

    /**
     * Private, so getInstance is the only way to obtain the server.
     */
    private NettyServer() {
    }

    public boolean isInit() {
        return isInit;
    }

    public static NettyServer getInstance() {
        // Double-checked locking: the lock is taken only while INSTANCE is still null, and the
        // second check stops two racing threads from each creating a server.
        if (INSTANCE == null) {
            synchronized (NettyServer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NettyServer();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 设置初始化状态处理接口
     */
    public void setOnInitStateListener(OnInitStateListener onInitStateListener) {
        this.onInitStateListener = onInitStateListener;
    }

    /**
     * 设置消息处理接口
     */
    public void setOnMsgHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        this.onMsgHandlerListener = onMsgHandlerListener;
    }

    /**
     * 设置连接状态监听
     */
    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
    }

    /**
     * 设置配置信息
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * 开启服务
     */
    public void startServer() {
        currentIp = Util.getIPAddress();
        // A start after a successful bind only reports the current IP and returns; isInit becomes
        // true only in the bind listener.
        if (isInit) {
            onInitStateListener.onInit(true, currentIp, "已初始化");
            return;
        }
        try {
            //创建消息处理器
            serverMsgHandler = new ServerMsgHandler();
            //把配置传入处理器
            serverMsgHandler.setConfig(config);
            //设置消息处理监听
            serverMsgHandler.setServerHandlerListener(onMsgHandlerListener);
            //设置连接状态监听
            serverMsgHandler.setOnConnectStateListener(onConnectStateListener);
            //同一个线程组负责监听端口和数据读写
            mWorkerGroup = new NioEventLoopGroup();
            //辅助工具类，用于 Netty服务器端创建
            ServerBootstrap mServerBootstrap = new ServerBootstrap();
            //线程池
            mServerBootstrap.group(mWorkerGroup)
                    //设置地址和端口
                    .localAddress(new InetSocketAddress(config.getPort()))
                    //TCP服务端连接
                    .channel(NioServerSocketChannel.class)
                    //设置ChannelHandle 实例进行网络操作
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        // Runs once per accepted connection. Inbound bytes pass through the
                        // decoder, the idle handler and then the handler, while outbound Messages
                        // go through the encoder. The same serverMsgHandler instance is added to
                        // every connection's pipeline, so its state is shared by all of them. The
                        // idle times are read from config in milliseconds.
                        @Override
                        //当有连接进来时
                        protected void initChannel(SocketChannel socketChannel) throws Exception {
                            //采用自定义编解码器
                            //解码器
                            socketChannel.pipeline().addLast("decoder", new CustomDecoder(MAX_FRAME_LENGTH, LENGTH_FIELD_OFFSET, LENGTH_FIELD_LENGTH, LENGTH_ADJUSTMENT, INITIAL_BYTES_TO_STRIP, false));
                            //编码器
                            socketChannel.pipeline().addLast("encoder", new CustomEncoder());
                            //长连接心跳包，在规定时间内读或写都没有发送数据时
                            socketChannel.pipeline().addLast("ping", new IdleStateHandler(config.getReadTimeout(), config.getWriteTimeout(), config.getAidlTimeout(), TimeUnit.MILLISECONDS));
                            //设置消息处理中心
                            socketChannel.pipeline().addLast("handler", serverMsgHandler);
                        }
                    })
                    //设置连接队列大小
                    .option(ChannelOption.SO_BACKLOG, 128)
                    //地址复用
                    .childOption(ChannelOption.SO_REUSEADDR, true)
                    //禁用Nagle算法
                    .childOption(ChannelOption.TCP_NODELAY, true)
                    //保持连接
                    .childOption(ChannelOption.SO_KEEPALIVE, true)
                    /*
                     * 设置关闭通道是全关还是半关状态，
                     * 通过这个option可以实现关闭通道是半关状态，
                     * 即可读不可写或可写不可读，如果此值为false，收到fin包后该通道直接全断开
                     */
                    .childOption(ChannelOption.ALLOW_HALF_CLOSURE, false);
            //绑定服务器
            bind(mServerBootstrap, config.getPort());
        } catch (Exception e) {
            // Any setup failure, including a missing config, is reported to the init listener as a
            // failed start.
            e.printStackTrace();
            if (onInitStateListener != null) {
                onInitStateListener.onInit(false, currentIp, e.getLocalizedMessage() + "");
            }
        }
    }

    public void setApplication(Application mApplication, boolean isDebug) {
    }

    /**
     * 绑定服务器
     *
     * @param serverBootstrap
     * @param finalPort       端口号
     */
    public void bind(final ServerBootstrap serverBootstrap, final int finalPort) {
        // bind returns at once and the listener runs later on the event loop; only a successful
        // bind sets isInit, which send checks.
        channelFuture = serverBootstrap.bind(finalPort).addListener(new GenericFutureListener<Future<? super Void>>() {
            @Override
            public void operationComplete(Future<? super Void> future) {
                if (future.isSuccess()) {
                    Timber.tag("netty").d("【" + currentIp + "】端口[" + finalPort + "]绑定成功!");
                    isInit = true;
                    if (onInitStateListener != null) {
                        onInitStateListener.onInit(true, currentIp, "绑定成功");
                    }
                } else {
                    Timber.tag("netty").d("【" + currentIp + "】端口[" + finalPort + "]绑定失败!");
                    if (onInitStateListener != null) {
                        onInitStateListener.onInit(false, currentIp, "端口绑定失败，服务端启动失败");
                    }

                }
            }
        });
    }

    /**
     * 主动向设备发送数据
     *
     * @param device 需要发送数据的设备
     * @param code   业务码
     * @param msg    数据消息
     */
    public void send(BaseDevice device, int code, String msg) {
        // Sends nothing until the bind has succeeded. The message listener hears of the outgoing
        // message first. The message then goes to the channel whose remote IP matches the device;
        // if none matches, ChannelGroups.send only logs.
        if (NettyServer.getInstance().isInit()) {
            //通知消息处理监听
            onMsgHandlerListener.onHandlerWriteMsg(device, new Message(serverMsgHandler.getIndex(), code, msg));
            //发送
            ChannelGroups.send(ChannelGroups.getChannelByRemote(device.getRemoteAddress()), new Message(serverMsgHandler.getIndex(), code, msg));
        } else {
            NBLog.getInstance().d("服务未初始化");
        }
    }

    /**
     * 关闭服务
     */
    public void shutDown() {
        // Acts only after a successful bind. Shutting down the worker group stops the event loops
        // that serve both the listening socket and every accepted connection, and the init
        // listener is then told the server is no longer initialised.
        if (channelFuture != null && channelFuture.isSuccess()) {
            isInit = false;
            if (channelFuture.channel() != null) {
                channelFuture.channel().closeFuture();
            }
            if (mWorkerGroup != null) {
                mWorkerGroup.shutdownGracefully();
            }
            onInitStateListener.onInit(isInit, currentIp, "server被关闭");
        }
    }

    /**
     * 断开设备连接
     *
     * @param device 断开设备
     */
    public void disConnect(BaseDevice device) {
        if (device == null) {
            return;
        }
        // Only devices reporting connect type 0, as NettyDevice does, are handled here; other
        // devices are ignored.
        if (device.getConnectType() == 0) {
            try {
                // When the server is initialised, the notice with code -2 is queued on the
                // channel's event loop before the close below, so the peer receives it before the
                // connection closes.
                NettyServer.getInstance().send(device, -2, "服务端主动断开");
                Channel channel = ChannelGroups.getChannelByRemote(device.getRemoteAddress());
                NettyDevice nettyDevice = new NettyDevice();
                nettyDevice.setChannel(channel);
                nettyDevice.setUuid(device.getUuid());
                nettyDevice.setDeviceName(device.getDeviceName());
                nettyDevice.setConnectType(device.getConnectType());
                // The device is removed from the repository by remote address before its channel
                // is closed and dropped from ChannelGroups.
                DeviceRepository.getInstance().remove(device.getRemoteAddress());
                ChannelGroups.disConnect(device.getRemoteAddress());
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }
}

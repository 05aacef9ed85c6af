/*
 * Manages client-side LAN connections to devices over Netty through one shared instance. connect
 * checks the IP, builds a NettyDevice merged with any entry stored in DeviceRepository, and runs a
 * ClientConnectTask on a thread pool. The task's callback then updates the connection status and
 * reports the outcome. Every listener callback is posted through the handler from
 * ClientMsgHandler.getHandler(), so callers receive events on that handler's thread. setConfig and
 * setOnConnectStateListener must be called before connect. The send methods write Message objects
 * to the channel ChannelGroups holds for a remote address, and disConnect marks devices so
 * ReConnectTask stops retrying.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.util.Util;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;
import com.meituan.diancan.nbconnect.lannet.netty.NettyUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ConnectTimeoutException;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class NettyClient {
    /**
     * Holds each written message with its channel from writeAndFlush until the write succeeds; its
     * size appears in the send logs.
     */
    private HashMap<Message, Channel> messageHashMap = new HashMap<>();
    private ClientMsgHandler mClientMsgHandler;
    private OnConnectStateListener onConnectStateListener;
    private OnMsgHandlerListener onMsgHandlerListener;
    private static NettyClient INSTANCE;
    private Config config;
    /**
     * Runs connection tasks so connect returns without waiting for the attempt; up to ten attempts
     * run at the same time and further ones queue.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(10);

    public Config getConfig() {
        return config;
    }

    private NettyClient() {
        mClientMsgHandler = new ClientMsgHandler();

    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so two threads
     * racing here do not both construct one.
     */
    public static NettyClient getInstance() {
        if (INSTANCE == null) {
            synchronized (NettyClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NettyClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Shares the same Config with the message handler; connect and getNBChannel read it, so it
     * must be set first.
     */
    public void setConfig(Config config) {
        this.config = config;
        mClientMsgHandler.setConfig(this.config);
    }


    /**
     * Also handed to the message handler; send(String, int, String) calls it for every outgoing
     * message without a null check, so it must be set before sending.
     */
    public void setOnMsgHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        this.onMsgHandlerListener = onMsgHandlerListener;
        this.mClientMsgHandler.setOnMsgHandlerListener(onMsgHandlerListener);
    }

    public void setOnConnectStateListener(final OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
        // The message handler gets a wrapper rather than the listener itself, so every state event
        // it raises is re-posted onto its handler before reaching the caller.
        mClientMsgHandler.setOnConnectStateListener(new OnConnectStateListener() {
            @Override
            public void onConnectingOrSuccess(final BaseDevice baseDevice, final int status) {
                mClientMsgHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectStateListener.onConnectingOrSuccess(baseDevice, status);
                    }
                });
            }

            @Override
            public void onConnectFailed(final BaseDevice baseDevice, final int errorType, final String failedMsg) {
                mClientMsgHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectStateListener.onConnectFailed(baseDevice, errorType, failedMsg);
                    }
                });
            }
        });

    }


    /**
     * Starts an asynchronous connection to ip:port. An empty or invalid IP drops any stored device
     * for that address and reports failure with error type 2. Otherwise the caller is first told
     * the device is connecting with status 1, then the task's listener reports success or failure
     * with error type 3.
     */
    public void connect(final String ip, int port) {
        // Without a config there are no timeouts or port to use, so the call is ignored and no
        // callback is made.
        if (config == null) {
            return;
        }
        if (onConnectStateListener == null) {
            throw new IllegalArgumentException("onConnectStateListener 不能为null");
        }
        // Both invalid-IP branches post their work to the handler, so the repository update and
        // the failure callback run on the handler's thread like every other event.
        if (TextUtils.isEmpty(ip)) {
            mClientMsgHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
                    if (deviceByRemoteAddress != null) {
                        DeviceRepository.getInstance().remove(deviceByRemoteAddress.getRemoteAddress());
                    }
                    NettyDevice nettyDevice = getNBChannel(ip);
                    nettyDevice.setConnectStatus(0);
                    onConnectStateListener.onConnectFailed(nettyDevice, 2, "IP地址无效，请重新连接");
                }
            });
            return;
        }
        // Non-empty strings that Util.checkIsIp rejects take the same path as an empty IP.
        if (!Util.checkIsIp(ip)) {
            mClientMsgHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
                    if (deviceByRemoteAddress != null) {
                        DeviceRepository.getInstance().remove(deviceByRemoteAddress.getRemoteAddress());
                    }
                    NettyDevice nettyDevice = getNBChannel(ip);
                    nettyDevice.setConnectStatus(0);
                    onConnectStateListener.onConnectFailed(nettyDevice, 2, "IP地址无效，请重新连接");
                }
            });
            return;
        }


        // The stored entry, if any, supplies the uuid, name and port, overriding the config port
        // that getNBChannel set. The stored entry is marked status 1 and re-added so lookups see
        // the attempt in progress.
        final NettyDevice nettyDevice = getNBChannel(ip);
        BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
        if (deviceByRemoteAddress != null) {
            nettyDevice.setUuid(deviceByRemoteAddress.getUuid());
            nettyDevice.setDeviceName(deviceByRemoteAddress.getDeviceName());
            nettyDevice.setPort(deviceByRemoteAddress.getPort());
            deviceByRemoteAddress.setConnectStatus(1);
            DeviceRepository.getInstance().add(deviceByRemoteAddress);
        }
        nettyDevice.setConnectStatus(1);

        // Posted before the task is queued, so the listener hears of the attempt before its
        // outcome is posted.
        mClientMsgHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onConnectStateListener.onConnectingOrSuccess(nettyDevice, 1);
            }
        });
        ClientConnectTask r = new ClientConnectTask();
        r.setReadTimeOut(config.getReadTimeout());
        r.setWriteTimeout(config.getWriteTimeout());
        r.setAllIdleTimeOut(config.getAidlTimeout());
        r.setClientMsgHandler(mClientMsgHandler);
        // onSuccess is called with the connect future and handles both outcomes by checking
        // isSuccess first.
        r.setChannelFutureListener(new ClientConnectTask.OnConnectListener() {
            @Override
            public void onSuccess(final ChannelFuture channelFuture) {
                final Channel channel = channelFuture.channel();
                if (!channelFuture.isSuccess()) {
                    if (channelFuture.isDone()) {
                        Timber.tag("netty").d("【" + ip + "】" + "连接失败 isDone");
                    } else {
                        Timber.tag("netty").d("【" + ip + "】" + "连接失败 failed");
                    }
                    // The failed channel is closed before reporting; any error from closing is
                    // only printed, so the failure callback still runs.
                    try {
                        channelFuture.channel().close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (onConnectStateListener != null) {
                        nettyDevice.setConnectStatus(0);
                        nettyDevice.setRemoteAddress(ip);
                        nettyDevice.setLocalAddress(Util.getIPAddress());
                        mClientMsgHandler.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                String errorMsg;

                                // Prefers the stored device so the listener sees its uuid and
                                // name; with no stored entry, the locally built nettyDevice is
                                // reported instead.
                                BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
                                if (deviceByRemoteAddress != null) {
                                    deviceByRemoteAddress.setConnectStatus(0);
                                    DeviceRepository.getInstance().add(deviceByRemoteAddress);
                                } else {
                                    deviceByRemoteAddress = nettyDevice;
                                }
                                deviceByRemoteAddress.setConnectStatus(0);
                                channelFuture.cause().printStackTrace();

                                // Maps the cause to the user message: ConnectTimeoutException
                                // gives the timeout text, ConnectException (for example,
                                // connection refused) gives the check-the-IP text, and anything
                                // else gives a generic retry text.
                                if (channelFuture.cause() instanceof ConnectTimeoutException) {
                                    errorMsg = "连接超时，请稍后重试";
                                } else if (channelFuture.cause() instanceof ConnectException) {
                                    errorMsg = "链路不通，请检查ip地址";
                                } else {
                                    errorMsg = "无法连接，请稍后重试";
                                }
                                onConnectStateListener.onConnectFailed(deviceByRemoteAddress, 3, errorMsg);
                            }
                        });
                    }

                    return;
                }
                // Only a successful connect attaches the channel, so devices reported as failed
                // carry no channel.
                nettyDevice.setChannel(channel);

                if (onConnectStateListener == null) {
                    return;
                }

                // Both the local device and the stored entry are marked status 1, so the
                // repository matches what the listener is told.
                nettyDevice.setConnectStatus(1);
                BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
                if (deviceByRemoteAddress != null) {
                    deviceByRemoteAddress.setConnectStatus(1);
                    DeviceRepository.getInstance().add(deviceByRemoteAddress);
                }

                mClientMsgHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectStateListener.onConnectingOrSuccess(nettyDevice, 1);
                    }
                });
            }

            @Override
            public void onFailed(final String failed) {
                // An empty failure text produces no callback; a non-empty one is reported with a
                // null device, so listeners must accept null here.
                if (TextUtils.isEmpty(failed)) {
                    return;
                }
                mClientMsgHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectStateListener.onConnectFailed(null, 3, failed);
                    }
                });
            }
        });
        r.setServerAddress(ip, port);
        pool.execute(r);
    }


    /**
     * Acts only when ChannelGroups still holds a channel for the device's address; a device with
     * no channel gets no callback. Any exception, including one from a null device, is caught and
     * printed.
     */
    public void disConnect(final BaseDevice device) {
        try {
            Channel channel = ChannelGroups.getChannelByRemote(device.getRemoteAddress());
            if (channel != null) {
                // Sent before disconnect, while the channel can still pass send's writable and
                // active checks.
                send(device.getRemoteAddress(), -1, "主设备主动断开了连接");
                channel.disconnect();
                mClientMsgHandler.disConnect(device);
                if (onConnectStateListener != null) {
                    mClientMsgHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Setting doDisConnect on both the passed device and the stored copy
                            // makes ReConnectTask stop retrying for whichever object it holds;
                            // error type 4 is used only on this path.
                            device.setConnectStatus(0);
                            device.setDoDisConnect(true);
                            BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(device.getRemoteAddress());
                            if (deviceByRemoteAddress != null) {
                                deviceByRemoteAddress.setConnectStatus(0);
                                deviceByRemoteAddress.setDoDisConnect(true);
                                DeviceRepository.getInstance().add(deviceByRemoteAddress);
                            }
                            onConnectStateListener.onConnectFailed(device, 4, "主设备主动断开了连接");

                        }
                    });

                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void disConnectAll() {

    }


    /**
     * Looks up the channel and device by remote address, tells the message listener about the
     * outgoing message, then writes it. If no channel is registered, the listener is still
     * notified but nothing is written. The listener's copy is built without the leading 1 that the
     * written Message carries.
     */
    public synchronized void send(String remoteAddress, final int code, final String msg) {
        final Channel channel = ChannelGroups.getChannelByRemote(remoteAddress);
        final BaseDevice baseDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(remoteAddress);
        mClientMsgHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onMsgHandlerListener.onHandlerWriteMsg(baseDevice, new Message(mClientMsgHandler.getMsgApi(), code, msg));
            }
        });
        send(channel, new Message(1, mClientMsgHandler.getMsgApi(), code, msg));
    }


    /**
     * Writes msg only if the channel is usable. A null channel is ignored silently. A channel that
     * is not writable or not active is closed and reported as failed with error type 1 and an
     * empty message, and nothing is written.
     */
    public synchronized void send(final Channel mChannel, final Message msg) {
        if (mChannel == null) return;

        if (!mChannel.isWritable()) {
            mChannel.close();
            mClientMsgHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onConnectStateListener.onConnectFailed(mClientMsgHandler.getNettyChannel(mChannel), 1, "");
                }
            });
            return;
        }

        if (!mChannel.isActive()) {
            mChannel.close();
            mClientMsgHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onConnectStateListener.onConnectFailed(mClientMsgHandler.getNettyChannel(mChannel), 1, "");
                }
            });
            return;
        }

        final ChannelFuture channelFuture = mChannel.writeAndFlush(msg);
        // Recorded after writeAndFlush; entries are removed only when the write succeeds.
        messageHashMap.put(msg, mChannel);
        channelFuture.addListener(new GenericFutureListener<Future<? super Void>>() {
            @Override
            public void operationComplete(Future<? super Void> future) throws Exception {
                String ip = NettyUtil.getRemoteIp(channelFuture.channel());
                if (future.isSuccess()) {
                    Timber.tag("netty").d("【" + ip + "】" + "msg send successed msg:%s \nsize:%d", msg.toString(), messageHashMap.size());
                    messageHashMap.remove(msg);
                } else {
                    // A failed write whose future reports done is only logged. Otherwise the
                    // config's event handler receives an IllegalArgumentException for a device
                    // rebuilt from the channel's remote IP.
                    if (future.isDone()) {
                        Timber.tag("netty").d("【" + ip + "】" + "msg send 成功或者出错 done msg:%s \nsize:%d", msg.toString(), messageHashMap.size());
                    } else {
                        mClientMsgHandler.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (config != null) {
                                    config.getEventHandler().onExceptionCaught(getNBChannel(NettyUtil.getRemoteIp(mChannel)), new IllegalArgumentException("消息发送失败"));
                                }
                                Timber.tag("netty").d("【" + ip + "】" + "msg send failed done msg:%s \nsize:%d", msg.toString(), messageHashMap.size());
                            }
                        });
                    }
                }
            }
        });
    }



    /**
     * Builds a fresh NettyDevice with no channel that describes the device at ip. Addresses are
     * filled only for a non-empty ip, and uuid, name and status come from any stored repository
     * entry. The port always comes from the config, so config must be non-null.
     */
    private NettyDevice getNBChannel(@NonNull String ip) {
        NettyDevice nettyDevice = new NettyDevice(null);

        if (!TextUtils.isEmpty(ip)) {
            nettyDevice.setRemoteAddress(ip);
            nettyDevice.setLocalAddress(Util.getIPAddress());
        }


        BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
        if (deviceByRemoteAddress != null) {
            nettyDevice.setUuid(deviceByRemoteAddress.getUuid());
            nettyDevice.setDeviceName(deviceByRemoteAddress.getDeviceName());
            nettyDevice.setConnectStatus(deviceByRemoteAddress.getConnectStatus());
        }

        nettyDevice.setPort(config.getPort());
        return nettyDevice;
    }

}

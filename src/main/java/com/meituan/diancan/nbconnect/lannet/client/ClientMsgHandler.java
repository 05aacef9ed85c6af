/*
 * Netty inbound handler for the LAN client side that turns channel events into device-state
 * updates and callbacks, with all callback work posted to a main-looper Handler. When a channel
 * becomes active it starts a per-address HeartTask. Server heartbeat replies are routed through
 * catchHeartReplyFromServer, which marks the device connected in DeviceRepository. Idle, inactive
 * and exception events reset the status to 0 and schedule a per-address ReConnectTask, first
 * cancelling that address's heartbeat. setConfig and setOnConnectStateListener must be called
 * before traffic starts, because config and the listener are used without null checks.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.event.IEventHandler;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;
import com.meituan.diancan.nbconnect.lannet.netty.NettyUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.ChannelInputShutdownEvent;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Being Sharable, one instance can serve several pipelines. Per-channel tasks are therefore keyed
 * by remote address, while msgApi and lastReceiveMsgTime are shared, so the last message from any
 * channel wins.
 */
@ChannelHandler.Sharable
public class ClientMsgHandler extends SimpleChannelInboundHandler<Object> {

    /**
     * Holds the index of the most recent Message handled, from whichever channel. It is written on
     * the main thread.
     */
    private int msgApi = 0;
    /**
     * Maps each remote address to one ReConnectTask that is reused across reconnects. Entries are
     * never removed here, only their pending posts.
     */
    private ConcurrentHashMap<String, ReConnectTask> reConnectRunMap = new ConcurrentHashMap<>();
    private OnMsgHandlerListener onMsgHandlerListener;
    private Config config;
    private IEventHandler iEventHandler;
    private Handler handler;
    private OnConnectStateListener onConnectStateListener;
    /**
     * Maps each remote address to one HeartTask, reused and rebound to the newest NettyDevice by
     * sendHeartBit.
     */
    private ConcurrentHashMap<String, HeartTask> heartTaskHashMap = new ConcurrentHashMap<>();
    /**
     * Set to wall-clock milliseconds each time a Message is handled on the main thread.
     */
    private long lastReceiveMsgTime = 0;

    public ClientMsgHandler() {
        // Binding to the main looper serialises every posted callback and task on the UI thread,
        // so listener code never runs on a Netty I/O thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Caches the event handler. It must run before any channel event, since reConnect,
     * sendHeartBit and the heartbeat checks read config unguarded.
     */
    public void setConfig(Config config) {
        this.config = config;
        iEventHandler = this.config.getEventHandler();
    }

    public int getMsgApi() {
        return msgApi;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
    }

    @Override
    protected void channelRead0(final ChannelHandlerContext ctx, final Object msg) throws Exception {
        if (msg == null) {
            return;
        }
        // Posting keeps listener work off the I/O thread. The captured ctx is only read on the
        // main thread to build the device wrapper or close the channel.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (onMsgHandlerListener != null && msg instanceof Message) {
                        // A fresh wrapper is built per message, so fields set on it are lost
                        // unless it is stored in DeviceRepository.
                        NettyDevice channel = getNettyChannel(ctx.channel());
                        Message nettyData = (Message) msg;
                        lastReceiveMsgTime = System.currentTimeMillis();
                        msgApi = nettyData.getIndex();
                        //收到服务端的心跳
                        if (nettyData.getCode() == config.getHeartBitCodeFromServer()) {
                            catchHeartReplyFromServer(channel, nettyData);
                            //收到服务端主动断开连接
                        } else if (nettyData.getCode() == -2) {
                            removeAllTask(channel);
                            channel.setDoDisConnect(true);
                            BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(channel.getRemoteAddress());
                            if (deviceByRemoteAddress != null) {
                                deviceByRemoteAddress.setDoDisConnect(true);
                                deviceByRemoteAddress.setConnectStatus(0);
                                DeviceRepository.getInstance().add(deviceByRemoteAddress);
                                onConnectStateListener.onConnectFailed(deviceByRemoteAddress, 4, "服务端主动断开");
                            }
                            onMsgHandlerListener.onHandleDisConnect(channel, nettyData);
                            channel.getChannel().close();
                        } else {
                            onMsgHandlerListener.onHandlerReadMsg(channel, (Message) msg);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        // Runs on the I/O thread right after posting, not after the posted work finishes.
        ctx.flush();
    }

    private void removeAllTask(BaseDevice channel) {
        // This removes only this device's pending reconnect and heartbeat tasks. Tasks for other
        // addresses keep running.
        ReConnectTask reConnectTask = reConnectRunMap.get(channel.getRemoteAddress());
        // Only pending callbacks are removed; the map entries stay, so a later reConnect or
        // sendHeartBit reuses the same task objects.
        if (reConnectTask != null)
            handler.removeCallbacks(reConnectTask);
        HeartTask heartTask = heartTaskHashMap.get(channel.getRemoteAddress());
        if (heartTask != null)
            handler.removeCallbacks(heartTask);
    }

    /**
     * Builds a new NettyDevice around the channel. It copies status, name, uuid and port from the
     * repository record matched by remote IP, and leaves the wrapper's defaults when no record
     * exists.
     */
    public NettyDevice getNettyChannel(Channel channel) {
        NettyDevice iChannel = new NettyDevice(channel);
        BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(NettyUtil.getRemoteIp(channel));
        if (deviceByRemoteAddress != null) {
            iChannel.setConnectStatus(deviceByRemoteAddress.getConnectStatus());
            iChannel.setDeviceName(deviceByRemoteAddress.getDeviceName());
            iChannel.setUuid(deviceByRemoteAddress.getUuid());
            iChannel.setPort(deviceByRemoteAddress.getPort());
        }
        return iChannel;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void userEventTriggered(final ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        try {
            final String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            if (ctx.channel() == null) {
                return;
            }
            final NettyDevice nettyDevice = getNettyChannel(ctx.channel());
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                if (event.state().equals(IdleState.READER_IDLE)) {
                    nettyDevice.setConnectStatus(0);
                    nettyDevice.setDoDisConnect(false);
                    Timber.tag("netty").d("【" + remoteIp + "】" + "READER_IDLE2 " + "重连 ");
                    // Called from the I/O thread, which is acceptable because
                    // Handler.post/removeCallbacks and the concurrent maps may be used from any
                    // thread.
                    reConnect(nettyDevice);
                    // Closing fires channelInactive, which calls reConnect again. That call
                    // removes the pending task and reposts it, so only one stays queued and its
                    // delay restarts. For example, with a 5000 ms interval, a reader-idle at t
                    // schedules for t+5000, and a channelInactive at t+10 moves it to t+5010.
                    ctx.close();
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                    if (deviceByRemoteAddress != null) {
                        deviceByRemoteAddress.setDoDisConnect(false);
                        deviceByRemoteAddress.setConnectStatus(0);
                        DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (iEventHandler != null) {
                                iEventHandler.onReaderIdle(nettyDevice);
                            }
                            onConnectStateListener.onConnectFailed(nettyDevice, 0, "设备[" + nettyDevice.getDeviceName() + "]连接异常，请检查TV端网络设置");
                        }
                    });
                } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (iEventHandler != null) {
                                iEventHandler.onWriterIdle(nettyDevice);
                            }
                        }
                    });
                    // Writer idle means nothing was written for the configured period, so a
                    // heartbeat goes out at once. The HeartTask then keeps rescheduling itself.
                    sendHeartBit(nettyDevice);
                } else if (event.state().equals(IdleState.ALL_IDLE)) {
                    // Unlike READER_IDLE, here the reset, close and reconnect scheduling all
                    // happen inside the posted Runnable on the main thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            nettyDevice.setConnectStatus(0);
                            nettyDevice.setDoDisConnect(false);
                            BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                            if (deviceByRemoteAddress != null) {
                                deviceByRemoteAddress.setDoDisConnect(false);
                                deviceByRemoteAddress.setConnectStatus(0);
                                DeviceRepository.getInstance().add(deviceByRemoteAddress);
                            }
                            if (iEventHandler != null) {
                                iEventHandler.onAllIdle(nettyDevice);
                            }
                            if (ctx.channel() != null) {
                                ctx.close();
                            }
                            onConnectStateListener.onConnectFailed(nettyDevice, 3, "网络质量很差，准备自动重连");
                            reConnect(nettyDevice);
                        }
                    });
                }
            } else if (evt instanceof ChannelInputShutdownEvent) {
                Channel channel = ctx.channel();
                nettyDevice.setConnectStatus(0);
                BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress((getNettyChannel(channel).getRemoteAddress()));
                if (deviceByRemoteAddress != null) {
                    deviceByRemoteAddress.setConnectStatus(0);
                    DeviceRepository.getInstance().add(deviceByRemoteAddress);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (iEventHandler != null) {
                            iEventHandler.channelInactive(nettyDevice);
                        }
                        onConnectStateListener.onConnectFailed(nettyDevice, 3, "远端已断开连接");
                    }
                });
                channel.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Cancels the address's heartbeat so none is written to a dead channel. It then creates or
     * reuses the address's ReConnectTask and, after removing any pending run, posts it after
     * config.getReConnectTimeInterval(). The result is at most one pending reconnect per address
     * from this path.
     */
    private void reConnect(BaseDevice channel) {
        ReConnectTask reConnectTask;
        HeartTask heartTask = heartTaskHashMap.get(channel.getRemoteAddress());
        if (heartTask != null) { //重连的话先移除原来心跳任务
            handler.removeCallbacks(heartTask);
        }
        reConnectTask = reConnectRunMap.get(channel.getRemoteAddress());
        if (reConnectTask == null) {
            reConnectTask = new ReConnectTask(channel, handler, config);
            reConnectRunMap.put(channel.getRemoteAddress(), reConnectTask);
        } else {
            handler.removeCallbacks(reConnectTask);
        }
        handler.postDelayed(reConnectTask, config.getReConnectTimeInterval());
    }

    /**
     * A live channel is writing, so any pending reconnect for the address is cancelled. The
     * address's HeartTask is then posted immediately, and it reposts itself every heartbeat
     * interval.
     */
    private void sendHeartBit(NettyDevice channel) {
        ReConnectTask reConnectTask = reConnectRunMap.get(channel.getRemoteAddress());
        if (reConnectTask != null) { //发送心跳时，移除重连任务
            handler.removeCallbacks(reConnectTask);
        }
        HeartTask heartTask = heartTaskHashMap.get(channel.getRemoteAddress());
        if (heartTask == null) {
            heartTask = new HeartTask(channel, handler, config);
            heartTaskHashMap.put(channel.getRemoteAddress(), heartTask);
        } else {
            handler.removeCallbacks(heartTask);
            // After a reconnect the same address has a new Channel, so the reused task must be
            // rebound, or it would keep writing to the closed one.
            heartTask.setChannel(channel);
        }
        handler.post(heartTask);
    }

    /**
     * 捕捉服务端发过来的心跳数据
     *
     * @param channel
     * @param nettyData
     */
    private void catchHeartReplyFromServer(BaseDevice channel, Message nettyData) {
        try {
            String data = nettyData.getData();
            JSONObject json = new JSONObject(data);//本机地址包含在json数据里
            //判断响应的包带有本机地址
            if (json.has(channel.getLocalAddress())) {
                JSONObject jsonObject = json.optJSONObject(channel.getLocalAddress());
                if (jsonObject == null) {
                    NBLog.getInstance().e("心跳json解析失败");
                    return;
                }
                final long startTime = jsonObject.optLong("startTime");
                String clientUuid = jsonObject.optString("uuid");
                final String serverUuid = jsonObject.optString("server-uuid");
                final String serverName = jsonObject.optString("server-name");
                final String serverIp = jsonObject.optString("server-ip");
                final long endTime = System.currentTimeMillis();
                // Round trip from the startTime echoed in the reply. For example, startTime 1000
                // and endTime 1045 give 45 ms. A missing startTime reads as 0, so totalTime
                // becomes the current epoch milliseconds.
                final long totalTime = endTime - startTime;
                channel.setUuid(serverUuid);
                channel.setDeviceName(serverName);
                channel.setPort(config.getPort());
                // A server IP equal to this device's configured IP means the client reached its
                // own server. It reports failure and disconnects through NettyClient, returning
                // before any repository update.
                if (TextUtils.equals(serverIp, config.getIp())) {
                    channel.setConnectStatus(0);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectStateListener.onConnectFailed(channel, 0, "不支持本机连接本机");
                            if (iEventHandler != null) {
                                iEventHandler.onExceptionCaught(channel, new IllegalArgumentException("不支持本机连接本机"));
                            }
                            NettyClient.getInstance().disConnect(channel);
                        }
                    });
                    return;
                } else {
                    channel.setConnectStatus(2);
                }
                //判断接收响应包是自己的
                if (TextUtils.equals(clientUuid, config.getUUID())) {
                    NBLog.getInstance().d(channel.getDeviceName() + "\n" + "current_uuid:" + config.getUUID()
                            + "\nclient_uuid:" + clientUuid
                            + "\nserver_uuid:" + serverUuid
                            + "\nserver_name:" + serverName
                            + "\nclient->server->client: " + "耗时统计：" + totalTime
                            + "ms \nserver_IP：" + channel.getRemoteAddress() + nettyData.getData());
                    if (TextUtils.isEmpty(serverUuid)) {
                        // This exception is caught by the method's own catch, so it only prints a
                        // trace and skips the repository update and notification.
                        throw new IllegalArgumentException("服务端未告知设备uuid");
                    }
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(channel.getRemoteAddress());
                    // An existing record whose connectType is not 1 is updated in place. With no
                    // record, or connectType 1, the wrapper itself is stored under the address.
                    if (deviceByRemoteAddress != null && deviceByRemoteAddress.getConnectType() != 1) {
                        // The channel status was just set to 2, so this updates only records not
                        // already at 2, which avoids rewriting an already-connected record on each
                        // heartbeat.
                        if (deviceByRemoteAddress.getConnectStatus() != channel.getConnectStatus()) {
                            deviceByRemoteAddress.setConnectStatus(2);
                            deviceByRemoteAddress.setDeviceName(channel.getDeviceName());
                            deviceByRemoteAddress.setUuid(channel.getUuid());
                            deviceByRemoteAddress.setPort(channel.getPort());
                            deviceByRemoteAddress.setConnectType(0);
                        }
                    } else {
                        deviceByRemoteAddress = channel;
                    }
                    DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectStateListener.onConnectingOrSuccess(channel, 2);
                            if (iEventHandler != null) {
                                iEventHandler.onHandlerHeartBit(0, config.getDeviceName(), config.getUUID(),
                                        serverName, serverUuid, serverIp, startTime, endTime, totalTime);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        try {
            Channel channel = ctx.channel();
            // The contains check keeps repeated handler additions from registering the channel
            // twice.
            if (!ChannelGroups.contains(channel))
                ChannelGroups.add(channel);
            String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            Timber.tag("netty").d("【" + remoteIp + "】" + "handlerAdded" + NettyUtil.getRemoteIp(ctx.channel()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        try {
            // Unregisters the channel when this handler leaves its pipeline, mirroring
            // handlerAdded.
            ChannelGroups.discard(ctx.channel());
            String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            Timber.tag("netty").d("【" + remoteIp + "】" + "handlerRemoved" + NettyUtil.getRemoteIp(ctx.channel()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        try {
            final NettyDevice nettyDevice = getNettyChannel(ctx.channel());
            post(new Runnable() {
                @Override
                public void run() {
                    nettyDevice.setConnectStatus(1);
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                    if (deviceByRemoteAddress != null) {
                        deviceByRemoteAddress.setConnectStatus(1);
                        deviceByRemoteAddress.setDoDisConnect(false);
                        nettyDevice.setConnectStatus(1);
                        nettyDevice.setPort(deviceByRemoteAddress.getPort());
                        nettyDevice.setUuid(deviceByRemoteAddress.getUuid());
                        nettyDevice.setDeviceName(deviceByRemoteAddress.getDeviceName());
                        nettyDevice.setDoDisConnect(false);
                        DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    }
                    if (iEventHandler != null) {
                        iEventHandler.channelActive(nettyDevice);
                    }
                    onConnectStateListener.onConnectingOrSuccess(nettyDevice, 1);
                }
            });
            ChannelGroups.add(ctx.channel());
            //添加心跳任务
            sendHeartBit(nettyDevice);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        try {
            ChannelGroups.discard(ctx.channel());
            final NettyDevice nettyDevice = getNettyChannel(ctx.channel());
            nettyDevice.setConnectStatus(0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress((nettyDevice.getRemoteAddress()));
                    if (deviceByRemoteAddress != null) {
                        deviceByRemoteAddress.setConnectStatus(0);
                        nettyDevice.setDoDisConnect(deviceByRemoteAddress.isDoDisConnect());
                        DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    }
                    onConnectStateListener.onConnectFailed(nettyDevice, 3, "连接已断开");
                    if (iEventHandler != null) {
                        iEventHandler.channelInactive(nettyDevice);
                    }
                    String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
                    Timber.tag("netty").d("【" + remoteIp + "】" + "channelInactive " + "重连 ");
                    ctx.close();
                    reConnect(nettyDevice);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable throwable) throws Exception {
        super.exceptionCaught(ctx, throwable);
        try {
            throwable.printStackTrace();
            ChannelGroups.discard(ctx.channel());
            final NettyDevice nettyDevice = getNettyChannel(ctx.channel());
            nettyDevice.setConnectStatus(0);
            nettyDevice.setDoDisConnect(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                    if (deviceByRemoteAddress != null) {
                        deviceByRemoteAddress.setConnectStatus(0);
                        deviceByRemoteAddress.setDoDisConnect(false);
                        DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    }
                    // getLocalizedMessage can be null, in which case the listener receives a null
                    // reason.
                    onConnectStateListener.onConnectFailed(nettyDevice, 3, throwable.getLocalizedMessage());
                    if (iEventHandler != null) {
                        iEventHandler.onExceptionCaught(nettyDevice, throwable);
                    }
                    try {
                        ctx.close();
                    } catch (Throwable throwable1) {
                        throwable1.printStackTrace();
                    }
                }
            });
            reConnect(nettyDevice);
        } catch (Throwable throwable1) {
            throwable1.printStackTrace();
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        try {
            ctx.flush();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Package-private. Until it is set, channelRead0 discards every message, heartbeat replies
     * included.
     */
    void setOnMsgHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        this.onMsgHandlerListener = onMsgHandlerListener;
    }

    /**
     * This removes only the given device's pending tasks, as removeAllTask does.
     */
    public void disConnect(BaseDevice iChannel) {
        removeAllTask(iChannel);
    }

}

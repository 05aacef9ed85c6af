/*
 * Netty inbound handler, shared by every accepted channel, that keeps DeviceRepository in step
 * with the LAN clients and passes their events to the main thread. Each event builds a fresh
 * NettyDevice for its channel and fills it from the repository entry for the channel's remote ip,
 * so a device's state lasts from one event to the next only through DeviceRepository. A heartbeat
 * is answered on the same channel and stores the client with status 2. Code -1 removes the client
 * and closes the channel, and any other message goes to the message listener. Channel activation
 * reports status 1, and channel closing stores and reports status 0; reader idle and exceptions
 * close the channel.
 */
package com.meituan.diancan.nbconnect.lannet.server;

import android.os.Handler;
import android.os.Looper;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;
import com.meituan.diancan.nbconnect.lannet.netty.NettyUtil;

import org.json.JSONObject;

import java.util.Iterator;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Server side of the LAN protocol, shared by every accepted channel. A client heartbeat (code
 * config.getHeartBitCode()) is a JSON object keyed by the client's local address; the server
 * answers under the same key with the echoed startTime and uuid plus its own uuid, name and ip
 * (code config.getHeartBitCodeFromServer()), and the first heartbeat marks the client connected.
 * Code -1 is a client closing on purpose. Every other message goes to the message listener.
 */
@ChannelHandler.Sharable
public class ServerMsgHandler extends SimpleChannelInboundHandler<Object> {
    /**
     * Every listener and event handler call is posted here, so it runs on the main thread and
     * never on the Netty event loop that reads the messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With config null, heartbeats are not recognised and go to the message listener like other
     * messages, and the event handler calls are skipped.
     */
    private Config config;
    private OnMsgHandlerListener onMsgHandlerListener;
    private OnConnectStateListener onConnectStateListener;
    /**
     * Written by whichever channel read last and read from other threads through getIndex, hence
     * volatile; there is one value for all channels because the handler is shared.
     */
    private volatile int index = 0;

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setServerHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        this.onMsgHandlerListener = onMsgHandlerListener;
    }

    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
    }

    /**
     * The message api index of the last message received.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Makes a new device object on every call. Uuid, name, connect status and port are copied from
     * the repository entry found by the channel's remote ip, so a channel that has not yet sent a
     * heartbeat keeps the NettyDevice defaults.
     */
    private NettyDevice getNettyDevice(io.netty.channel.Channel channel) {
        NettyDevice device = new NettyDevice(channel);
        BaseDevice stored = DeviceRepository.getInstance().getDeviceByRemoteAddress(NettyUtil.getRemoteIp(channel));
        if (stored != null) {
            device.setUuid(stored.getUuid());
            device.setDeviceName(stored.getDeviceName());
            device.setConnectStatus(stored.getConnectStatus());
            device.setPort(stored.getPort());
        }
        return device;
    }

    @Override
    protected void channelRead0(final ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!(msg instanceof Message)) {
            return;
        }
        final Message message = (Message) msg;
        // Recorded before any branch; replyHeartBit sends this same index back in its answer.
        index = message.getIndex();
        final NettyDevice device = getNettyDevice(ctx.channel());
        // The heartbeat test needs config, so with config null a heartbeat falls through to the
        // checks below.
        if (config != null && message.getCode() == config.getHeartBitCode()) {
            replyHeartBit(ctx, device, message);
            return;
        }
        // The client closes on purpose. Its entry is removed before the close, so the
        // channelInactive that follows finds no stored entry to mark 0, but it still posts its own
        // callbacks.
        if (message.getCode() == -1) {
            device.setConnectStatus(0);
            device.setDoDisConnect(true);
            DeviceRepository.getInstance().remove(device.getRemoteAddress());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onMsgHandlerListener != null) {
                        onMsgHandlerListener.onHandleDisConnect(device, message);
                    }
                    if (config != null) {
                        config.getEventHandler().onHandleDisConnect(device, message);
                    }
                }
            });
            // Closing here triggers channelInactive on this same handler.
            ctx.close();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onMsgHandlerListener != null) {
                    onMsgHandlerListener.onHandlerReadMsg(device, message);
                }
            }
        });
    }

    /**
     * Expects data such as {"addrA":{"startTime":1000,"uuid":"c1","name":"pos"}}, answered as
     * {"addrA":{"startTime":1000,"uuid":"c1","server-uuid":...,"server-name":...,"server-ip":...}}.
     * Only the first key the iterator gives is used. An empty object or a non-object value under
     * that key sends no reply, and unparsable text is caught and printed.
     */
    private void replyHeartBit(ChannelHandlerContext ctx, final NettyDevice device, Message message) {
        try {
            JSONObject json = new JSONObject(message.getData());
            Iterator<String> keys = json.keys();
            if (!keys.hasNext()) {
                return;
            }
            String clientAddress = keys.next();
            JSONObject client = json.optJSONObject(clientAddress);
            if (client == null) {
                return;
            }
            JSONObject reply = new JSONObject();
            reply.put("startTime", client.optLong("startTime"));
            reply.put("uuid", client.optString("uuid"));
            reply.put("server-uuid", config.getUUID());
            reply.put("server-name", config.getDeviceName());
            reply.put("server-ip", config.getIp());
            JSONObject answer = new JSONObject();
            answer.put(clientAddress, reply);
            ctx.writeAndFlush(new Message(index, config.getHeartBitCodeFromServer(), answer.toString()));

            // True when the repository had no entry or its status was not 2, so the connect
            // callback fires once per connection; channelInactive resets the stored status to 0,
            // so the first heartbeat after a reconnect fires it again.
            final boolean first = device.getConnectStatus() != 2;
            device.setUuid(client.optString("uuid"));
            device.setDeviceName(client.optString("name"));
            device.setPort(config.getPort());
            device.setConnectStatus(2);
            device.setDoDisConnect(false);
            // From here on, getNettyDevice for this ip copies status 2 and the client's uuid and
            // name.
            DeviceRepository.getInstance().add(device);
            // Both times are taken on the event loop and not in the posted runnable, so
            // main-thread delay is not counted: startTime 1000 and endTime 1240 report 240. A
            // missing startTime reads as 0, which makes the reported difference equal to the
            // current time.
            final long startTime = client.optLong("startTime");
            final long endTime = System.currentTimeMillis();
            final String clientName = client.optString("name");
            final String clientUuid = client.optString("uuid");
            final String clientIp = client.optString("clientIp");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (first && onConnectStateListener != null) {
                        onConnectStateListener.onConnectingOrSuccess(device, 2);
                    }
                    config.getEventHandler().onHandlerHeartBit(0, config.getDeviceName(), config.getUUID(),
                            clientName, clientUuid, clientIp, startTime, endTime, endTime - startTime);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the channel to ChannelGroups and reports status 1, but does not store the device, so
     * the repository first learns of a client at its first heartbeat.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        ChannelGroups.add(ctx.channel());
        final NettyDevice device = getNettyDevice(ctx.channel());
        device.setConnectStatus(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (config != null) {
                    config.getEventHandler().channelActive(device);
                }
                if (onConnectStateListener != null) {
                    onConnectStateListener.onConnectingOrSuccess(device, 1);
                }
            }
        });
    }

    /**
     * Marks the stored entry 0 and writes it back, so the next heartbeat counts as a first
     * connection. The callbacks report code 3 with a fixed message whether the close came from the
     * client, an idle timeout or an exception.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        ChannelGroups.discard(ctx.channel());
        final NettyDevice device = getNettyDevice(ctx.channel());
        device.setConnectStatus(0);
        BaseDevice stored = DeviceRepository.getInstance().getDeviceByRemoteAddress(device.getRemoteAddress());
        if (stored != null) {
            stored.setConnectStatus(0);
            DeviceRepository.getInstance().add(stored);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (config != null) {
                    config.getEventHandler().channelInactive(device);
                }
                if (onConnectStateListener != null) {
                    onConnectStateListener.onConnectFailed(device, 3, "连接已断开");
                }
            }
        });
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // The event is passed down the pipeline first. Only a reader-idle timeout closes the
        // channel, which leads to channelInactive.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.READER_IDLE) {
            final NettyDevice device = getNettyDevice(ctx.channel());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (config != null) {
                        config.getEventHandler().onReaderIdle(device);
                    }
                }
            });
            ctx.close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, final Throwable cause) throws Exception {
        // Any exception ends the channel, and channelInactive follows.
        cause.printStackTrace();
        final NettyDevice device = getNettyDevice(ctx.channel());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (config != null) {
                    config.getEventHandler().onExceptionCaught(device, cause);
                }
            }
        });
        ctx.close();
    }
}

/*
 * Keeps one process-wide Netty ChannelGroup of live connections and offers static helpers over it:
 * add and discard members, send to one member, broadcast to or disconnect all or matched members,
 * and find a member by remote or local IP. Lookups compare the IP strings that NettyUtil derives
 * from each channel's address. Callers such as NettyServer therefore find a device by its remote
 * IP and then pass the found Channel to send. DefaultChannelGroup drops a channel by itself once
 * it closes, so membership follows the open connections.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.ChannelGroupFuture;
import io.netty.channel.group.ChannelMatcher;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.Iterator;

import timber.log.Timber;

/**
 *
 * ChannelGroup线程安全的channel管理类
 */
public class ChannelGroups {
    
    /**
     * Static and shared by every caller; GlobalEventExecutor completes the group-wide futures that
     * broadcast and disconnect return.
     */
    private final static ChannelGroup CHANNEL_GROUP = new DefaultChannelGroup("ChannelGroups", GlobalEventExecutor.INSTANCE);

    public static void add(Channel channel) {
        if (channel == null)
            return;
        CHANNEL_GROUP.add(channel);
    }

    public static void send(Channel channel, Message msg) {
        // Writes only to channels still in the group; a channel that is not a member, such as one
        // that has already closed, is only logged.
        if (CHANNEL_GROUP.contains(channel)) {
            ChannelFuture channelFuture = channel.writeAndFlush(msg);
            // The listener runs after the write completes and only logs the outcome; send itself
            // returns before that.
            channelFuture.addListener(new GenericFutureListener<Future<? super Void>>() {
                @Override
                public void operationComplete(Future<? super Void> future) throws Exception {
                    if (future.isSuccess()) {
                        Timber.tag("netty").d("【" + NettyUtil.getRemoteIp(channelFuture.channel()) + "】" + "msg send successed msg:%s", msg.toString());
                    } else {
                        Timber.tag("netty").d("【" + NettyUtil.getRemoteIp(channelFuture.channel()) + "】" + "msg send failed msg:%s", msg.toString());
                    }
                }
            });
        } else {
            NBLog.getInstance().d("没找到该设备");
        }
    }

    public static ChannelGroupFuture broadcast(Object message) {
        return CHANNEL_GROUP.writeAndFlush(message);
    }

    public static ChannelGroupFuture broadcast(Object message, ChannelMatcher matcher) {
        return CHANNEL_GROUP.writeAndFlush(message, matcher);
    }

    public static ChannelGroup flush() {
        return CHANNEL_GROUP.flush();
    }

    public static void discard(Channel channel) {
        CHANNEL_GROUP.remove(channel);
    }

    public static ChannelGroupFuture disconnect() {
        return CHANNEL_GROUP.disconnect();
    }

    public static ChannelGroupFuture disconnect(ChannelMatcher matcher) {
        return CHANNEL_GROUP.disconnect(matcher);
    }

    /**
     * ChannelMather is a way to chose which channel to use in the group
     */
    public static class ChannelMatchers implements ChannelMatcher {

        @Override
        public boolean matches(Channel channel) {
            // Matches every channel, so passing it to broadcast or disconnect acts like the
            // overloads that take no matcher.
            return true;
        }
    }

    public static void disConnect(String remoteIp) {
        // Closes and removes only the first channel whose remote IP equals remoteIp, then stops;
        // other connections from the same IP stay open.
        for (Iterator<Channel> it = CHANNEL_GROUP.iterator(); it.hasNext(); ) {
            Channel channel = it.next();
            if (NettyUtil.getRemoteIp(channel).equals(remoteIp)) {
                channel.close();
                discard(channel);
                break;
            }
        }
    }

    public static Channel getChannelByRemote(String remoteIp) {
        try {
            // Returns the first channel with the given remote IP. TextUtils.equals also treats two
            // nulls as equal, and any error during iteration is printed and yields null.
            for (Iterator<Channel> it = CHANNEL_GROUP.iterator(); it.hasNext(); ) {
                Channel channel = it.next();
                if (TextUtils.equals(NettyUtil.getRemoteIp(channel), remoteIp)) {
                    return channel;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    public static Channel getChannelByLocalIp(String localIp) {
        // Same first-match search as getChannelByRemote, but on the local IP.
        for (Iterator<Channel> it = CHANNEL_GROUP.iterator(); it.hasNext(); ) {
            Channel channel = it.next();
            if (NettyUtil.getLocalIp(channel).equals(localIp)) {
                return channel;
            }
        }
        return null;
    }

    public static boolean contains(Channel channel) {
        return CHANNEL_GROUP.contains(channel);
    }

    public static int size() {
        return CHANNEL_GROUP.size();
    }

}

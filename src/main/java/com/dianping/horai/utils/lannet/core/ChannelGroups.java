/*
 * Keeps one process-wide netty ChannelGroup that every static method shares: client channels are
 * added to it, broadcast writes and flushes a message to each member, and disconnect or
 * disConnect(ip) drop them. Netty removes a channel from a ChannelGroup by itself once that
 * channel closes, so discard only matters for a channel that is still open.
 */
package com.dianping.horai.utils.lannet.core;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.ChannelGroupFuture;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * The channels of the client devices connected to this host, for broadcasting to all of them.
 */
public class ChannelGroups {

    private final static ChannelGroup CHANNEL_GROUP = new DefaultChannelGroup("ChannelGroups", GlobalEventExecutor.INSTANCE);

    public static void add(Channel channel) {
        if (channel == null) {
            return;
        }
        CHANNEL_GROUP.add(channel);
    }

    public static boolean contains(Channel channel) {
        return channel != null && CHANNEL_GROUP.contains(channel);
    }

    public static int size() {
        return CHANNEL_GROUP.size();
    }

    public static ChannelGroupFuture broadcast(Object message) {
        // Returns at once; the future completes when the write has finished on every channel in
        // the group, and it holds a separate result for each channel.
        return CHANNEL_GROUP.writeAndFlush(message);
    }

    public static void discard(Channel channel) {
        CHANNEL_GROUP.remove(channel);
    }

    public static ChannelGroupFuture disconnect() {
        return CHANNEL_GROUP.disconnect();
    }

    /** Closes the channels whose remote address is this ip. */
    public static void disConnect(String ip) {
        if (ip == null) {
            return;
        }
        for (Channel channel : CHANNEL_GROUP) {
            SocketAddress address = channel.remoteAddress();
            // Only channels with an IP socket address are compared, and the comparison is on text,
            // so ip must be in the form that getHostAddress gives.
            if (address instanceof InetSocketAddress
                    && ip.equals(((InetSocketAddress) address).getAddress().getHostAddress())) {
                channel.close();
            }
        }
    }
}

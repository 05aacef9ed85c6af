/*
 * Extracts the peer IP from the text of a channel's remote address.
 */
package com.dianping.horai.old.lannet.core;

import io.netty.channel.Channel;

/**
 * 主要用于获取 客户端ip
 */
public class Util {

    /**
     * 获取 channel 对应的ip
     */
    public static String getClientIp(Channel channel) {
        if (channel == null) return null;
        String remoteAddress = channel.remoteAddress().toString().substring(1);
        if (remoteAddress.contains(":")) {
            remoteAddress = remoteAddress.substring(0, remoteAddress.indexOf(":"));
        }
        return remoteAddress;
    }
}

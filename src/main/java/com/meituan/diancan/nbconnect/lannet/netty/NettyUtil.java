/*
 * Extracts the bare IP from a channel's socket address, or returns null when the channel or its
 * address is missing.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import io.netty.channel.Channel;

public class NettyUtil {

    public static String getRemoteIp(Channel channel) {
        if(channel==null){
            return null;
        }
        if(channel.remoteAddress() ==null){
            return null;
        }
        // Drops the leading character and everything from the first colon onward: "/a.b.c.d:port"
        // becomes "a.b.c.d".
        String remoteIp = channel.remoteAddress().toString().substring(1);
        if(remoteIp.contains(":")){
            remoteIp = remoteIp.substring(0,remoteIp.indexOf(":"));
        }
        return remoteIp;
    }

    public static String getLocalIp(Channel channel) {
        if(channel==null){
            return null;
        }
        if(channel.localAddress() ==null){
            return null;
        }
        // Same trimming as getRemoteIp, applied to the local address.
        String localAddress = channel.localAddress().toString().substring(1);
        if(localAddress.contains(":")){
            localAddress = localAddress.substring(0,localAddress.indexOf(":"));
        }
        return localAddress;
    }

}

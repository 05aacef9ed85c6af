/*
 * Extracts a client's host text from its channel's remote address; a null channel gives null.
 */
package com.dianping.horai.utils.lannet.core;

import io.netty.channel.Channel;

public class Util {

    public static String  getClientIp(Channel channel) {
        if (channel ==null) return null;
        // "/host:port" becomes "host" by dropping the slash, then the port.
        String clientIp = channel.remoteAddress().toString().substring(1);
        if (clientIp.contains(":")) {
            clientIp = clientIp.substring(0, clientIp.indexOf(":"));
        }
        return clientIp;
    }
}

/*
 * Adapts a LAN Reply to ITVReply, forwarding replies and reporting a null Reply as inactive with
 * an empty address.
 */
package com.dianping.horai.utils.tvconnect.sender;

import com.dianping.horai.utils.lannet.core.Reply;
import com.dianping.horai.base.model.ITVReply;

public class NettyReply implements ITVReply {

    Reply reply;

    public NettyReply(Reply reply) {
        this.reply = reply;
    }

    @Override
    public void replyClient(int what, String content) {
        // Each reply goes out with 0 as its first argument, followed by the caller's code and
        // content.
        reply.replyClient(0, what, content);
    }

    @Override
    public boolean isActive() {
        if (reply != null) {
            return reply.isActive();
        }
        return false;
    }

    @Override
    public String getAddress() {
        return reply!=null?reply.getAddress():"";
    }
}

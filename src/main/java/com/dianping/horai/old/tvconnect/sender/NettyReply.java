/*
 * Adapts a lannet Reply to ITVReply, forwarding each reply with a fixed leading 0 and treating a
 * null Reply as inactive with an empty address.
 */
package com.dianping.horai.old.tvconnect.sender;

import com.dianping.horai.base.model.ITVReply;
import com.dianping.horai.old.lannet.core.Reply;

public class NettyReply implements ITVReply {

    Reply reply;

    public NettyReply(Reply reply) {
        this.reply = reply;
    }

    @Override
    public void replyClient(int tvDataType, String message) {
        reply.replyClient(0, tvDataType, message);
    }

    @Override
    public boolean isActive() {
        return this.reply != null && this.reply.isActive();
    }

    @Override
    public String getAddress() {
        return this.reply != null ? this.reply.getAddress() : "";
    }
}

/*
 * Wraps one Netty channel as an IReply, so callers can answer the peer without touching Netty.
 * Replies go through writeAndFlush, so the channel's pipeline encoder turns them into frames.
 */
package com.dianping.horai.old.lannet.core;

import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.Channel;

/**
 * API 回复服务端封装类
 */
public class Reply implements IReply {

    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }


    public Reply(Channel channel) {
        this.channel = channel;
    }

    /**
     * 给连接服务端回复消息
     *
     * @param action 指令类型
     * @param index  消息指令索引
     * @param data   返回数据
     */
    @Override
    public void replyClient(int action, int index, String data) {
        // A null channel makes the reply do nothing, and errors thrown while writing are printed,
        // not rethrown.
        if (null != channel) {
            try {
                Message message = new Message(action, index, data);
                channel.writeAndFlush(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isActive() {
        // Reports inactive when no channel is set.
        return null != channel && channel.isActive();
    }

    @Override
    public String getAddress() {
        // Gives an empty string when there is no channel.
        return null != channel ? String.valueOf(channel.remoteAddress()) : "";
    }
}

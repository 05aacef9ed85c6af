/*
 * Wraps one client channel so a listener can send it replies, check that it is open and read its
 * address; with a null channel, sends do nothing, isActive gives false and the address is an empty
 * string.
 */
package com.dianping.horai.utils.lannet.core;

import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.Channel;

public class Reply  implements IReply {
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Reply(Channel channel){
        this.channel = channel;
    }

    /**
     * Writes through the pipeline, whose encoder serializes the Message; errors are printed, not
     * thrown.
     */
    public  void replyClient(int index, int code, String json){
        if (channel!=null) {
            try{
                Message message = new Message(index, code, json);
                channel.writeAndFlush(message);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isActive() {
        return this.channel != null && this.channel.isActive();
    }

    @Override
    public String getAddress() {
        return channel !=null ? channel.remoteAddress() + "" : "";
    }
 }

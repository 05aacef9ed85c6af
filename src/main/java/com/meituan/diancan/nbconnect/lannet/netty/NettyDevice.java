/*
 * Represents a connected peer as a BaseDevice backed by a Netty Channel: the channel supplies its
 * local and remote IPs, and replies are written straight onto it.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

import com.google.gson.annotations.Expose;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.util.Util;

import io.netty.channel.Channel;

import java.io.Serializable;

public class NettyDevice extends BaseDevice implements Serializable {

    /**
     * When Gson honours Expose annotations, these flags make it skip this field on both writing
     * and reading.
     */
    @Expose(serialize = false,deserialize = false)
    private Channel channel;

    public NettyDevice() {
    }

    public NettyDevice(Channel channel) {
        this.channel = channel;
        if(channel!=null){
            setLocalAddress(NettyUtil.getLocalIp(this.channel));
            setRemoteAddress(NettyUtil.getRemoteIp(this.channel));
        }else {
            // Without a channel, only the local address is set, from this host's own IP.
            setLocalAddress(Util.getIPAddress());
        }
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
        if(channel!=null){
            setLocalAddress(NettyUtil.getLocalIp(this.channel));
            setRemoteAddress(NettyUtil.getRemoteIp(this.channel));
        }else {
            setLocalAddress(Util.getIPAddress());
        }
    }


    @Override
    public void reply(int index, String msg) {
        channel.writeAndFlush(new Message(0, index, msg));
    }

    @Override
    public int getConnectType() {
        // Type 0 is the value NettyServer.disConnect checks for before it tears a connection down.
        return 0;
    }
}

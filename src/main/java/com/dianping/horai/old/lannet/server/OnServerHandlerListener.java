/*
 * Callbacks that ServerChannelHandler and NettyServer use to report incoming messages, connection
 * changes, new clients, and whether the server is bound.
 */
package com.dianping.horai.old.lannet.server;

import com.dianping.horai.old.lannet.core.Reply;
import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.Channel;

public interface OnServerHandlerListener {
    //接收到客户端消息
    void onMsgHandle(Message message, Channel channel);

    /**
     * In the shown callers, deviceId receives the client IP from Util.getClientIp.
     */
    void onClientConnectStatusChanged(String deviceId, Reply iReply, boolean isConnect);

    void onNewClientConnected(int size, String content, String localAddr, String time);

    void isInited(boolean isInit);//服务器是否初始化成功

    void onNeedUpdateVersion();//该服务器版本过时，需要更新版本成最新版本
}

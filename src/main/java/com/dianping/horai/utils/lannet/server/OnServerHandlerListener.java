/*
 * Server callbacks: new connections with the running count, each decoded message with its channel,
 * a client connecting or disconnecting with a Reply for answering it, and the server starting or
 * stopping.
 */
package com.dianping.horai.utils.lannet.server;

import com.dianping.horai.utils.lannet.core.Reply;
import com.dianping.horai.utils.lannet.data.Message;

import io.netty.channel.Channel;

public interface OnServerHandlerListener {

    public void onNewClientConnected(int connectNum, String msg, String connectAction, String time);

    public void onMsgHandle(Message msg, Channel channel);

    public void onClientConnectStatusChanged(String clientip, Reply reply, boolean isConnect);

    public void onNeedUpdateVersion();

    public void isInited(boolean result);
}

/*
 * Declares the client side of the LAN link: connect takes a shop id, server IP, code and three
 * listeners, send writes one Message with a receive listener, and disConnect ends the link.
 */
package com.dianping.horai.old.lannet.business;

import com.dianping.horai.old.lannet.ClientLanNeter;
import com.dianping.horai.old.lannet.core.OnReceiveListener;
import com.dianping.horai.old.lannet.core.OnServerConnectListener;
import com.dianping.horai.utils.lannet.data.Message;

public interface IClientLanNeter {

    void connect(int shopId, String serverIP, int code, OnServerConnectListener onServerConnectListener,
                 ClientLanNeter.OnBroadcastReceiveListener onBroadcastReceiveListener,
                 OnClientHandleActionListener onClientHandleActionListener);

    void send(Message message, OnReceiveListener onReceiveListener);

    void disConnect();

}

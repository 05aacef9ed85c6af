/*
 * Declares what a client device calls on its LAN link: connect with the api version, the host's
 * address and port and three listeners; send a Message along with an OnReceiveListener; and
 * disConnect.
 */
package com.dianping.horai.utils.lannet.business;

import com.dianping.horai.utils.lannet.ClientLanNeter;
import com.dianping.horai.utils.lannet.core.OnReceiveListener;
import com.dianping.horai.utils.lannet.core.OnServerConnectListener;
import com.dianping.horai.utils.lannet.data.Message;

/**
 * Client side of the LAN link to the host device.
 */
public interface IClientLanNeter {

    void connect(int apiVersion, String serverIp, int port, OnServerConnectListener onServerConnectListener,
                 ClientLanNeter.OnBroadcastReceiveListener onBroadcastReceiveListener,
                 OnClientHandleActionListener handleAction);

    void send(Message message, OnReceiveListener onReceiveListener);

    void disConnect();
}

package com.dianping.horai.utils.lannet.business;

import com.dianping.horai.utils.lannet.ServerLanNeter;
import com.dianping.horai.utils.lannet.data.Message;
import com.dianping.horai.utils.multilogin.IMultiLoginConfig;
import com.dianping.horai.utils.tvconnect.ITVConnectConfig;

/**
 * Host side of the LAN link to client devices and TVs.
 */
public interface IServerLanNeter {

    void init(ServerLanNeter.OnInitStateListener onInitStateListener, IMultiLoginConfig multiLoginConfig, ITVConnectConfig tvConnectConfig);

    void shutDown();

    void broadcast(Message message);
}

/*
 * Declares the server side of the LAN link: init starts it with a state listener plus multi-login
 * and TV-connect configs, broadcast sends out one Message, and shutDown stops it.
 */
package com.dianping.horai.old.lannet.business;

import com.dianping.horai.old.lannet.ServerLanNeter;
import com.dianping.horai.old.lannet.data.IMultiLoginConfig;
import com.dianping.horai.utils.lannet.data.Message;
import com.dianping.horai.old.tvconnect.ITVConnectConfig;

public interface IServerLanNeter {

    void init(ServerLanNeter.OnInitStateListener onInitStateListener, IMultiLoginConfig multiLoginConfig, ITVConnectConfig onTVConnectConfig);

    void shutDown();

    void broadcast(Message message);


}

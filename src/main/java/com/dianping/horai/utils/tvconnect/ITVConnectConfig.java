package com.dianping.horai.utils.tvconnect;

import com.dianping.horai.model.TVMedias;
import com.dianping.horai.utils.lannet.core.Reply;

/**
 * Told by the LAN host when a TV connects or drops, beats, or reports its local media.
 */
public interface ITVConnectConfig {

    void onTVContected(String clientAddress, String tvName, Reply reply, boolean isConnected);

    void onTVClientHeart(String clientAddress, Reply reply);

    void onTVReceiveTVLocalMedia(String clientAddress, Reply reply, TVMedias tvMedias);
}

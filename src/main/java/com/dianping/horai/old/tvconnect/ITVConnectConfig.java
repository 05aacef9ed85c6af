package com.dianping.horai.old.tvconnect;

import com.dianping.horai.base.model.TVMedias;
import com.dianping.horai.old.lannet.core.Reply;

/**
 *
 * 作用描述：tv配置接口
 *
 */
public interface ITVConnectConfig {

    /**
     * 连接状态更新
     *
     */
    void onTVContected(String clientAddress, String tvName, Reply reply, boolean isConnected);

    /**
     * 收到tv心跳
     */
    void onTVClientHeart(String clientAddress, Reply reply);


    /***
     * 收到tv媒体数据
     */
    void onTVReceiveTVLocalMedia(String clientAddress, Reply reply, TVMedias tvMedias);

}

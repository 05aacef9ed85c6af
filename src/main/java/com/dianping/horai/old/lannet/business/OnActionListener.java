/*
 * Callbacks for queue actions: one receives an updated QueueInfo, four named call, past, repast
 * and cancel each take a queue id, and one toggles broadcast play.
 */
package com.dianping.horai.old.lannet.business;

import com.dianping.horai.base.model.QueueInfo;

/**
 * 主机客户端动作监听细节
 */
public interface OnActionListener {

    void handleQueueInfoChanged(QueueInfo queueInfo);

    void handleCallNum(long queueId);

    void handlePast(long queueId);

    void handleRepast(long queueId);

    void handleCancel(long queueId);
    /**
     * 切换播放/暂停
     */
    void handleBroadcastPlay(boolean status);

}

/*
 * Server-side handlers for queue actions, data requests and connects; each receives a shop id, a
 * Reply and an OnDataListener, and the queue handler also receives a QueueInfo.
 */
package com.dianping.horai.old.lannet.business;

import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.old.lannet.core.Reply;

/**
 * 服务端动作监听
 */
public interface OnServerHandleActionListener {


    void onHandleQueueAction(QueueInfo queueInfo, int shopID, Reply reply, OnDataListener onDataListener);

    void onHandleDataAction(int shopId, int code, Reply reply, OnDataListener onDataListener);

    void onConnect(int shopId, int code, Reply reply, OnDataListener onDataListener);

}

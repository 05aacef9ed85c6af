package com.dianping.horai.utils.lannet.business;

import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.utils.lannet.core.Reply;

/**
 * Host side of the LAN link: carries out what a client device asks for (queue actions, data
 * requests, connecting) and answers through the reply.
 */
public interface OnServerHandleActionListener {

    void onHandleQueueAction(QueueInfo queueInfo, int action, Reply reply, OnDataListener onDataListener);

    void onHandleDataAction(int key, int action, Reply reply, OnDataListener onDataListener);

    void onConnect(int key, int action, Reply reply, OnDataListener onDataListener);
}

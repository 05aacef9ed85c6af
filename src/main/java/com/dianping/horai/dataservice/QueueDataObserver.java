package com.dianping.horai.dataservice;

import com.dianping.horai.model.QueueInfo;

import java.util.List;

/**
 * Receives the queue rows of one table type when QueueDataService has read them.
 */
public interface QueueDataObserver {
    void onQueueInfoChange(List<QueueInfo> mQueueInfoList);
}

/*
 * A single-method callback that receives the whole current list of QueueInfo entries.
 */
package com.dianping.horai.base.dataservice;

import com.dianping.horai.base.model.QueueInfo;

import java.util.List;

public interface QueueDataObserver {
    void onQueueInfoChange(List<QueueInfo> mQueueInfoList);
}

/*
 * Defines the queue operations the local service offers: creating an entry from a table type,
 * people count and remark, and acting on an existing entry.
 */
package com.dianping.horai.localservice;

import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localservice.utils.OnCreateQueueListener;

/**
 * QueueServiceManager implements each method by forwarding to a utility function.
 */
public interface IQueueService {

    /**
     * 新建排队
     */
    QueueInfo createQueue(TableTypeInfo tableTypeInfo, int peopleCount, String remark, OnCreateQueueListener listener);

    /**
     * 就餐排队
     */
    void repastQueue(QueueInfo queueInfo);

    /**
     * 跳号
     */
    void skipQueue(QueueInfo queueInfo);

    /**
     * 呼号
     */
    void callQueue(QueueInfo queueInfo);

    /**
     * 取消排队
     */
    void revokeQueue(QueueInfo queueInfo);


}

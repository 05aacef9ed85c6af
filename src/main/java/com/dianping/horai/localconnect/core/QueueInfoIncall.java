/*
 * Pairs a queue entry with a time, comparing and hashing by the queue's flag and number only, so
 * entries that differ just in time count as duplicates in sets.
 */
package com.dianping.horai.localconnect.core;

import com.dianping.horai.base.model.QueueInfo;

public class QueueInfoIncall {
    public QueueInfoIncall(QueueInfo queue, long time) {
        this.queue = queue;
        this.time = time;
    }
    public QueueInfo queue;
    public long time;

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof QueueInfoIncall) {
            QueueInfoIncall queueTemp = (QueueInfoIncall) obj;
            if (queueTemp.queue.flag.equals(queue.flag) && queueTemp.queue.num == queue.num) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null queue or flag throws NullPointerException here and in equals.
        return queue.flag.hashCode() * 31 + queue.num;
    }
}

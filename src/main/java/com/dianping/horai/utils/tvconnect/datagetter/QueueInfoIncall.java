/*
 * Pairs a queue entry with the time it was called; equality and hash use only flag and num, so
 * list removal treats two calls for the same ticket as equal whatever their times.
 */
package com.dianping.horai.utils.tvconnect.datagetter;

import com.dianping.horai.model.QueueInfo;

public class QueueInfoIncall {
    QueueInfo queue;
    /**
     * Milliseconds, compared with System.currentTimeMillis in checkTime.
     */
    long time;

    public QueueInfoIncall(QueueInfo queue, long time) {
        this.queue = queue;
        this.time = time;
    }

    @Override
    public boolean equals(Object obj) {
        return !(obj == null || (!(obj instanceof QueueInfoIncall))) && ((QueueInfoIncall) obj).queue.flag.equals(queue.flag) && ((QueueInfoIncall) obj).queue.num == queue.num;
    }

    @Override
    public int hashCode() {
        int result = queue.flag.hashCode();
        result = 31 * result + queue.num;
        return result;
    }
}

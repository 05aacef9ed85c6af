/*
 * Holds a task and the wall-clock millisecond at which it falls due; getDelay counts down to that
 * moment and compareTo orders messages by it.
 */
package com.sankuai.ng.common.log.elog.handler;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A piece of work for MessageQueue that becomes due delayMillis after it was made.
 */
public class Message implements Delayed {
    private final Runnable task;
    private final long when;

    public Message(Runnable task, long delayMillis) {
        this.task = task;
        // The due time is fixed here, e.g. made at 1000 ms with delayMillis 500 it is due at 1500;
        // a delay of zero or less makes it due at once.
        this.when = System.currentTimeMillis() + delayMillis;
    }

    public Runnable getTask() {
        return task;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(when - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        // Sorts the message due sooner first; once past due its delay is negative, so overdue
        // messages sort ahead of pending ones.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }
}

/*
 * Wraps a DelayQueue so that messages come out only once their delay has expired, soonest-expiring
 * first.
 */
package com.sankuai.ng.common.log.elog.handler;

import java.util.concurrent.DelayQueue;

/**
 * 类MessageQueue.java的实现描述：提供一个消息队列，用于串联消息
 *
 */
public class MessageQueue {

    /** 队列 */
    private DelayQueue<Message> queue = new DelayQueue<Message>();

    /**
     * 入队
     *
     */
    public void enqueue(Message msg) {
        queue.offer(msg);
    }

    /**
     * 出队
     */
    public Message next() {
        Message msg = null;
        try {
            // Blocks until a message is ready. On interrupt the trace is printed and null is
            // returned, so callers must handle a null message.
            msg = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return msg;
    }
}

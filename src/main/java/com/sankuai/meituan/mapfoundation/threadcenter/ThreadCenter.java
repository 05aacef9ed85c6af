/*
 * Exposes static factories for threads, executors and thread pools, and each one forwards its
 * arguments to Jarvis. The thread-pool overload that takes a rejection handler but no thread
 * factory first builds a DefaultThreadFactory from the pool name, then goes through the full
 * overload. getHandlerThread is the one method that does not call Jarvis; it returns a new
 * FakeHandlerThread instead. The class keeps no state, so calls can come in any order.
 */
package com.sankuai.meituan.mapfoundation.threadcenter;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadCenter {
    /**
     * Argument order changes here: the name goes first when forwarded, while the ThreadGroup
     * overloads keep the target-then-name order.
     */
    public static Thread newThread(Runnable target, String name) {
        return Jarvis.newThread(name, target);
    }

    public static Thread newThread(ThreadGroup threadGroup, Runnable target, String name) {
        return Jarvis.newThread(threadGroup, target, name);
    }

    public static Thread newThread(ThreadGroup threadGroup, Runnable target, String name, long stackSize) {
        return Jarvis.newThread(threadGroup, target, name, stackSize);
    }

    public static Executor obtainExecutor() {
        return Jarvis.obtainExecutor();
    }

    public static Executor obtainSerialExecutor() {
        return Jarvis.obtainSerialExecutor();
    }

    public static Executor newSingleThreadScheduledExecutor(String name) {
        return Jarvis.newSingleThreadExecutor(name);
    }

    public static Executor newSingleThreadScheduledExecutor(String name, ThreadFactory factory) {
        return Jarvis.newSingleThreadExecutor(name, factory);
    }

    public static ThreadPoolExecutor ThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        return Jarvis.newThreadPoolExecutor(name, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public static ThreadPoolExecutor ThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        return Jarvis.newThreadPoolExecutor(name, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * Fills in a DefaultThreadFactory named after the pool, so the same name goes to both the
     * factory and Jarvis.
     */
    public static ThreadPoolExecutor ThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        return ThreadPoolExecutor(name, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new DefaultThreadFactory(name), handler);
    }

    public static ThreadPoolExecutor ThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        return Jarvis.newThreadPoolExecutor(name, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    /**
     * Nothing is cached, so two calls with the same name give two separate objects.
     */
    public static FakeHandlerThread getHandlerThread(String name) {
        return new FakeHandlerThread(name);
    }
}

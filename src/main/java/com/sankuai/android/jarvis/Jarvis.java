/*
 * Factory for named threads and executors. Pools built without a caller's thread factory are
 * JarvisThreadPoolProxy instances at default priority. Pools given a factory or a rejection
 * handler are plain ThreadPoolExecutors, and a null factory there names threads name-1, name-2 and
 * so on. Scheduled executors come from Executors with the same naming factory, and the two shared
 * pools are created once, when the class loads.
 */
package com.sankuai.android.jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's thread factory: named threads, and named pools that run their tasks on one shared real
 * pool (JarvisThreadPoolProxy caps each at its maximum size). Pools built from a caller's thread
 * factory or rejection handler are plain ThreadPoolExecutors.
 */
public class Jarvis {
    /**
     * Shared pool handed out by obtainExecutor, built with core 0, maximum 64, a 60 s keep-alive
     * and an unbounded LinkedBlockingQueue.
     */
    private static final ExecutorService PARALLEL = newThreadPoolExecutor("parallel", 0, 64, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Shared pool handed out by obtainSerialExecutor, built with one core and one maximum thread.
     */
    private static final ExecutorService SERIAL = newSingleThreadExecutor("serial");

    public static ExecutorService obtainExecutor() {
        return PARALLEL;
    }

    public static ExecutorService obtainSerialExecutor() {
        return SERIAL;
    }

    /**
     * The thread is returned unstarted; the caller must call start.
     */
    public static Thread newThread(String name, Runnable target) {
        return new Thread(target, name);
    }

    public static Thread newThread(ThreadGroup threadGroup, Runnable target, String name) {
        return new Thread(threadGroup, target, name);
    }

    public static Thread newThread(ThreadGroup threadGroup, Runnable target, String name, long stackSize) {
        return new Thread(threadGroup, target, name, stackSize);
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        // Builds a proxy pool with core and maximum 1, no keep-alive and an unbounded queue.
        return newThreadPoolExecutor(name, 1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static ExecutorService newSingleThreadExecutor(String name, ThreadFactory factory) {
        // Passing a factory selects the plain ThreadPoolExecutor overload, not the proxy; a null
        // factory still gets name-numbered threads.
        return newThreadPoolExecutor(name, 1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory);
    }

    public static ExecutorService newFixedThreadPool(String name, int threads) {
        return newThreadPoolExecutor(name, threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static ExecutorService newCachedThreadPool(String name) {
        return newThreadPoolExecutor(name, 0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name) {
        // Scheduled executors take only the naming factory, so their threads are name-1, name-2
        // and so on.
        return Executors.newSingleThreadScheduledExecutor(namedFactory(name));
    }

    public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize) {
        return Executors.newScheduledThreadPool(corePoolSize, namedFactory(name));
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // Every pool built through this overload gets PRIORITY_DEFAULT; none of the factory
        // methods here picks another priority.
        return new JarvisThreadPoolProxy(name, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                JarvisThreadPriority.PRIORITY_DEFAULT);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        // A null threadFactory falls back to a new naming factory whose counter is private to this
        // pool.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                threadFactory == null ? namedFactory(name) : threadFactory);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            RejectedExecutionHandler handler) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                threadFactory == null ? namedFactory(name) : threadFactory, handler);
    }

    private static ThreadFactory namedFactory(final String name) {
        // Each factory has its own counter, so two pools with the same name both start at name-1.
        // incrementAndGet keeps numbering unique when threads are created concurrently, and the
        // first thread is name-1.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        };
    }
}

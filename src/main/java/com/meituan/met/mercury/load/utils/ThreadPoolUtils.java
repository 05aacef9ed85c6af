/*
 * Builds named thread pools and scheduled executors through Jarvis, filling in default core size,
 * maximum size, keep-alive and an unbounded LinkedBlockingQueue wherever the caller leaves them
 * out. The shorter getThreadPool overloads funnel into the six-argument one, and every path runs
 * the name through getThreadName so the prefix appears once.
 */
package com.meituan.met.mercury.load.utils;

import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {
    private static final String THREAD_PREFIX_NAME = "DDD-";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamped to the range 2 to 4: 8 CPUs give min(7, 4) = 4, while 2 CPUs give max(2, 1) = 2.
     */
    private static final int DEFAULT_CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * One more than the CPU count, never below 2; 8 CPUs give 9.
     */
    public static final int CPU_CORE_POOL_SIZE = Math.max(2, CPU_COUNT + 1);
    /**
     * 8 CPUs give 17.
     */
    private static final int DEFAULT_MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final int DEFAULT_KEEP_ALIVE_SECONDS = 10;

    private ThreadPoolUtils() {
    }


    public static ThreadPoolExecutor getThreadPool(String poolName, int corePoolSize, int max, long keepAliveSeconds,
                                                   TimeUnit timeUnit, BlockingQueue workQueue) {
        String mPoolName = getThreadName(poolName);
        return Jarvis.newThreadPoolExecutor(mPoolName, corePoolSize, max, keepAliveSeconds, timeUnit, workQueue);
    }

    public static ThreadPoolExecutor getThreadPool(String threadPoolName, long keepAliveSeconds, TimeUnit timeUnit,
                                                   BlockingQueue<Runnable> workQueue) {
        return getThreadPool(threadPoolName, DEFAULT_CORE_POOL_SIZE, DEFAULT_MAXIMUM_POOL_SIZE,
                keepAliveSeconds, timeUnit, workQueue);
    }

    public static ThreadPoolExecutor getThreadPool(String name, BlockingQueue workQueue) {
        // Keep-alive defaults to 10 seconds.
        return getThreadPool(name, DEFAULT_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue);
    }

    public static ThreadPoolExecutor getDefaultCpuThreadPool(String name) {
        String mPoolName = getThreadName(name);
        // The name is prefixed here and again inside getThreadPool; the prefix check in
        // getThreadName keeps it from doubling.
        return getThreadPool(mPoolName, CPU_CORE_POOL_SIZE, DEFAULT_MAXIMUM_POOL_SIZE, DEFAULT_KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    public static ThreadPoolExecutor getThreadPool(String threadPoolName) {
        return getThreadPool(threadPoolName, new LinkedBlockingQueue());
    }

    public static ScheduledExecutorService getScheduledThreadPool(String threadPoolName) {
        return getScheduledThreadPool(threadPoolName, DEFAULT_CORE_POOL_SIZE);
    }

    public static ScheduledExecutorService getScheduledThreadPool(String threadPoolName, int corePoolSize) {
        String mPoolName = getThreadName(threadPoolName);
        return Jarvis.newScheduledThreadPool(mPoolName, corePoolSize);
    }

    public static ThreadPoolExecutor getDefaultThreadPool(String threadPoolName) {
        String mPoolName = getThreadName(threadPoolName);
        // Core and maximum are equal, so the pool holds at most DEFAULT_CORE_POOL_SIZE threads and
        // further tasks wait in the unbounded queue.
        return getThreadPool(mPoolName, DEFAULT_CORE_POOL_SIZE, DEFAULT_CORE_POOL_SIZE, 10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue());
    }

    private static String getThreadName(String name) {
        // Null or empty names pass through unchanged, and "load" becomes "DDD-load" while
        // "DDD-load" stays as it is.
        if (TextUtils.isEmpty(name) || name.startsWith(THREAD_PREFIX_NAME)) {
            return name;
        } else {
            return THREAD_PREFIX_NAME + name;
        }
    }
}

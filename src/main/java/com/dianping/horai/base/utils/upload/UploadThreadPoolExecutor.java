/*
 * Holds one process-wide ThreadPoolExecutor that runs upload tasks and other Runnables. It has one
 * core thread, at most three threads and a queue of three. With one task running, the next three
 * wait in the queue, the fifth and sixth start extra threads, and a seventh is rejected by
 * AbortPolicy with RejectedExecutionException.
 */
package com.dianping.horai.base.utils.upload;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadThreadPoolExecutor {

    // 核心线程池的数量，同时能够执行的线程数量
    private static final int CORE_POOL_SIZE = 1;
    // 最大线程池的数量，线程池中最大的线程数，当缓冲队列满的时候，会放入这里执行
    private static final int MAX_POOL_SIZE = 3;
    // 线程池中超过核心线程数量的线程的最大等待时间，当缓冲队列都满了之后，会在总数不大于线程池总数的前提下，
    // 额外开启线程来执行，这些线程的空闲时间超过KEEP_ALIVE_TIME的话，就会被自动终止回收掉
    private static final long KEEP_ALIVE_TIME = 2;
    // 缓冲队列
    private static final int BLOCK_SIZE = 3;
    // 线程池执行器
    private static ThreadPoolExecutor executorPool;
    private static UploadThreadPoolExecutor instance;

    /**
     * Creates the instance on first call. The constructor assigns the static executorPool, so the
     * pool exists only after this has run once.
     */
    public static UploadThreadPoolExecutor getInstance() {
        if (instance == null) {
            instance = new UploadThreadPoolExecutor();
        }
        return instance;
    }

    private UploadThreadPoolExecutor() {
        // Because the core size is 1 and the queue is an ArrayBlockingQueue of 3, a second task
        // waits rather than starting a thread. Threads two and three start only once three tasks
        // are queued.
        executorPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(BLOCK_SIZE), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy());
        // Lets even the single core thread end after 2 idle seconds, so an idle pool holds no
        // threads.
        executorPool.allowCoreThreadTimeOut(true);
    }
    /**
     * 方法说明：提交任务
     */
    public void execute(UploadTask taskThread) {
        executorPool.execute(taskThread);
    }

    /**
     * 方法说明：提交任务list
     */
    public void excute(List<UploadTask> list) {
        // Null entries are skipped. A rejected task throws, which stops submission of the rest of
        // the list.
        for (UploadTask task : list) {
            if (task != null) {
                execute(task);
            }
        }
    }

    /**
     * 方法说明：提交任务
     */
    public void execute(Runnable taskThread) {
        executorPool.execute(taskThread);
    }

    // 单独测试用
    private void logPoolStatus(String tag) {
        Log.i("threadtest", "monitor " + tag
                + " CorePoolSize:" + executorPool.getCorePoolSize()
                + " PoolSize:" + executorPool.getPoolSize()
                + " MaximumPoolSize:" + executorPool.getMaximumPoolSize()
                + " ActiveCount:" + executorPool.getActiveCount()
                + " TaskCount:" + executorPool.getTaskCount()
        );
    }
}

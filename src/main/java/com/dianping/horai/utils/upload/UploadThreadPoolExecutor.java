/*
 * Runs upload tasks and other Runnables on one shared ThreadPoolExecutor held by a lazily created
 * singleton. The pool fills its single core thread first, then the three-slot queue, and only then
 * grows to three threads. So three running plus three queued tasks fit at once, and the seventh
 * concurrent submission makes AbortPolicy throw RejectedExecutionException.
 */
package com.dianping.horai.utils.upload;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadThreadPoolExecutor {

    private final static int CORE_POOL_SIZE = 1; //线程池里的常驻人数
    private final static int MAX_POOL_SIZE = 3; //线程池里容纳的最大人数
    private final static long KEEP_ALIVE_TIME = 2; //线程空闲超时时间（秒），核心线程同样会超时回收
    private final static int BLOCK_SIZE = 3; //队列上限

    /**
     * Static, but assigned only in the constructor, so it is null until getInstance is first
     * called.
     */
    private static ThreadPoolExecutor executorPool;

    private static UploadThreadPoolExecutor instance;

    public static UploadThreadPoolExecutor getInstance() {
        if (instance == null) {
            instance = new UploadThreadPoolExecutor();
        }
        return instance;
    }


    private UploadThreadPoolExecutor() {

        executorPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(BLOCK_SIZE), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        executorPool.allowCoreThreadTimeOut(true);
    }


    public void execute(UploadTask uploadTask) {
        executorPool.execute(uploadTask);
    }

    /**
     * Null entries are skipped; a rejected task throws and ends the loop, so later tasks in the
     * list are not submitted.
     */
    public void excute(List<UploadTask> uploadTasks) {
        for (UploadTask uptask : uploadTasks) {
            if (uptask != null) {
                execute(uptask);
            }
        }
    }

    public void execute(Runnable runn) {

        executorPool.execute(runn);
    }



    private void Li(String mess) {
        Log.i("threadtest", "monitor " + mess + " CorePoolSize:" + executorPool.getCorePoolSize() + " PoolSize:" + executorPool.getPoolSize() + " MaximumPoolSize:" + executorPool.getMaximumPoolSize() + " ActiveCount:" + executorPool.getActiveCount() + " TaskCount:" + executorPool.getTaskCount());
    }

}

/*
 * Provides two lazily created background executors: a single-thread one for work that must run in
 * order, also offered as an Rx Scheduler, and a fixed pool of 4 threads for parallel work. Null
 * runnables are ignored, and each submitted task is wrapped so that any Throwable is only printed
 * and does not escape to the executor.
 */
package com.dianping.horai.base.manager;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class SingleBackService {

    private static SingleBackService instance;
    private ExecutorService singleThreadPool;
    private ExecutorService coreThreadPool;

    public static SingleBackService getInstance() {
        if (instance == null)
            instance = new SingleBackService();
        return instance;
    }

    /**
     * 切换到返回线程
     */
    public static Scheduler singleThread() {
        // Rx work scheduled here shares the single thread with handleEvent tasks and runs in
        // submission order with them.
        return Schedulers.from(SingleBackService.getInstance().singleThreadPool);
    }


    private SingleBackService() {
        singleThreadPool = Jarvis.newSingleThreadExecutor("horai-single-back");
        coreThreadPool = Jarvis.newFixedThreadPool("horai-core-back", 4);
    }

    public void handleEvent(final Runnable r) {
        if (r != null)
            singleThreadPool.execute(() -> {
                try {
                    r.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });

    }

    public void handleCoreEvent(final Runnable r) {
        if (r != null)
            coreThreadPool.execute(() -> {
                try {
                    r.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });

    }
}

/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread shared
 * through a lazily created singleton. A task that throws is swallowed, so later tasks still run.
 */
package com.dianping.horai.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleBackService {
    private ExecutorService singleThreadPool;

    private static SingleBackService instance;

    public static SingleBackService getInstance(){
        if(instance == null){
            instance = new SingleBackService();
        }
        return instance;
    }
    

    private SingleBackService(){
        singleThreadPool = Executors.newSingleThreadExecutor();
    }

    public void handleEvent(Runnable runnable){
        // A null task is ignored.
        if(runnable != null){
            singleThreadPool.execute(new Runnable(){
                @Override
                public void run() {
                    try{
                        runnable.run();
                    }catch (Throwable t){
                        // 异常被忽略，避免线程池中的任务中断
                    }
                }
            });
        }
    }

}

/*
 * Declares a task container that accepts ResTask submissions singly or in batches, exposes the
 * tasks it holds and can clear them; its type says whether tasks run one at a time in order or on
 * a thread pool.
 */
package com.dianping.horai.printer.phoneprinter.resservice;

import java.util.List;

/**
 * 资源服务，负责管理task
 * <p/>
 */
public interface ResService<T extends ResTask> {

    enum ResServiceType {
        /**
         * 同步，单线程，线程排队
         */
        SINGLE_SYNC,
        /**
         * 异步，多线程，线程池
         */
        MULTI_ASYNC,
    }

    /**
     * 获取Service的类型
     */
    ResServiceType getType();

    /**
     * 获取所有任务
     */
    List<T> getAllTask();

    /**
     * 提交任务
     */
    void submitTask(T resTask);


    /**
     * 提交多个任务
     */
    void submitTasks(List<T> tTasks);

    /**
     * 清除所有任务
     */
    void clearAllTask();
}

/*
 * Runs submitted tasks either through a SingleSyncTaskQueue, one at a time in order, or on a fixed
 * thread pool, as chosen by the type at construction. Each submitted task gets this service as a
 * listener and stays in taskList until its finish notification removes it, so taskList holds tasks
 * submitted but not yet finished. For the queued type this service is registered before the queue,
 * so on finish a task leaves taskList before the queue moves on.
 */
package com.dianping.horai.printer.phoneprinter.resservice.impl;

import com.dianping.horai.printer.phoneprinter.resservice.ResService;
import com.dianping.horai.printer.phoneprinter.resservice.ResTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 资源管理服务基类
 * <p/>
 */
public class BaseResService<T extends ResTask> implements ResService<T>, ResTask.TaskListener<T> {
    private ExecutorService serviceThreadPool;
    private SingleSyncTaskQueue<T> singleSyncTaskQueue;

    /**
     * 服务类型，多线程，单线程，单线程排序
     */
    private ResServiceType type;
    /**
     * 已提交且尚未结束的任务
     */
    private List<T> taskList;
    /**
     * 线程池的线程数
     */
    private int taskNum;

    /**
     * taskNum is used only as the pool size for MULTI_ASYNC, where a value of 0 or less makes
     * newFixedThreadPool throw IllegalArgumentException; SINGLE_SYNC ignores it.
     */
    protected BaseResService(ResServiceType type, int taskNum) {
        this.type = type;
        this.taskNum = taskNum;
        init();
    }

    private void init() {
        taskList = new ArrayList<>();
        switch (type) {
            case SINGLE_SYNC:
                singleSyncTaskQueue = new SingleSyncTaskQueue<>();
                break;
            case MULTI_ASYNC:
                serviceThreadPool = Executors.newFixedThreadPool(taskNum);
                break;
            default:
                break;
        }
    }


    @Override
    public ResServiceType getType() {
        return type;
    }

    @Override
    public List<T> getAllTask() {
        // Returns the live list rather than a copy, so callers see later additions and removals.
        return taskList;
    }

    @Override
    public void submitTask(final T resTask) {
        // Null is ignored. Submitting the same task again adds a second taskList entry, and each
        // finish notification removes one.
        if (resTask != null) {
            resTask.addTaskExeListener(this);
            addTaskToList(resTask);
            switch (type) {
                case SINGLE_SYNC:
                    submitSyncTask(resTask);
                    break;
                case MULTI_ASYNC:
                    submitAsyncTask(resTask);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void submitTasks(List<T> tTasks) {
        if (tTasks != null && !tTasks.isEmpty()) {
            for (T tTask : tTasks) {
                submitTask(tTask);
            }
        }
    }

    private void submitAsyncTask(T tTask) {
        final T innerTask = tTask;

        serviceThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                innerTask.execute();
            }
        });
    }


    private void submitSyncTask(T tTask) {
        tTask.addTaskExeListener(this);
        singleSyncTaskQueue.addTaskToQueue(tTask);
    }


    @Override
    public void taskFinish(T task, ResTask.TaskStatus taskStatus) {
        removeTaskFromList(task);
    }

    private synchronized void addTaskToList(T resTask) {
        taskList.add(resTask);
    }

    private synchronized void removeTaskFromList(T task) {
        taskList.remove(task);
    }

    @Override
    public void clearAllTask() {
        switch (type) {
            case SINGLE_SYNC:
                singleSyncTaskQueue.clearAllTask();
                break;
            default:
                break;
        }
    }
}

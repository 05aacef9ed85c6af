/*
 * Runs tasks strictly one after another in FIFO order on a dedicated HandlerThread. Every add or
 * finish posts a message, and each message makes executeNextTask start the head of the queue only
 * when no task is current; the queue listens to the running task and clears currentTask when it
 * finishes, which lets the next one start. A task that never calls finish therefore blocks every
 * task behind it.
 */
package com.dianping.horai.printer.phoneprinter.resservice.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dianping.horai.printer.phoneprinter.resservice.ResTask;

import java.util.LinkedList;

/**
 * 多任务队列,内部队列方式，轮询根据FIFO执行任务
 */
public class SingleSyncTaskQueue<T extends ResTask> implements ResTask.TaskListener<T> {
    private T currentTask = null;
    private Object queueLock = new Object();
    private LinkedList<T> tasksQueue = new LinkedList<>();
    private Handler handler;
    private HandlerThread handlerThread;

    public SingleSyncTaskQueue() {
        handlerThread = new HandlerThread("ResService" + System.currentTimeMillis());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                executeNextTask();
            }
        };
    }

    /**
     * 在无任务执行时取出队首任务并执行
     */
    protected void executeNextTask() {
        T task;
        synchronized (queueLock) {
            // Extra messages are harmless: with an empty queue or a running task the call just
            // returns.
            if (tasksQueue.size() == 0 || currentTask != null) {
                return;
            } else {
                task = tasksQueue.remove(0);
                currentTask = task;
            }
        }
        // execute runs outside the lock on the handler thread, so adding tasks is not blocked
        // while a task runs.
        task.addTaskExeListener(this);
        task.execute();
    }


    public void addTaskToQueue(T resTask) {
        synchronized (queueLock) {
            tasksQueue.add(resTask);
        }
        notifyQueue();
    }

    public void notifyQueue() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void taskFinish(T task, ResTask.TaskStatus taskStatus) {
        synchronized (queueLock) {
            if (task == currentTask) {
                currentTask = null;
            }
        }
        notifyQueue();
    }

    /***
     * 清除所有任务
     */
    public void clearAllTask() {
        synchronized (queueLock) {
            tasksQueue.clear();
            if (currentTask != null) {
                // cancel() only sets a flag. A later finish from this task calls taskFinish again,
                // which leaves any newer currentTask alone and just notifies the queue.
                currentTask.cancel();
                currentTask = null;
            }
        }
    }
}

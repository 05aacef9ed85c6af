/*
 * Holds the shared state of a task: status, a cancel flag, the owning service and a deduplicated
 * listener list. Subclasses implement execute and call finish with the result; finish records the
 * status and posts to the main looper, where every listener is told, so listeners run on the main
 * thread.
 */
package com.dianping.horai.printer.phoneprinter.resservice.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.horai.printer.phoneprinter.resservice.ResService;
import com.dianping.horai.printer.phoneprinter.resservice.ResTask;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResTask implements ResTask {
    /**
     * 是否已取消
     */
    protected boolean hasCancelled = false;
    protected ResService resService;

    /**
     * handleMessage reads status when the message is delivered, not when finish posted it, so two
     * quick finish calls both report the later status.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (TaskListener taskListener : taskListeners) {
                taskListener.taskFinish(AbstractResTask.this, status);
            }
        }
    };
    private List<TaskListener> taskListeners = new ArrayList<>();
    protected TaskStatus status = TaskStatus.IDLE;

    protected AbstractResTask() {
    }

    @Override
    public TaskStatus getStatus() {
        return status;
    }

    @Override
    public void finish(TaskStatus status) {
        this.status = status;
        mainHandler.sendEmptyMessage(1);
    }

    @Override
    public void cancel() {
        // Only sets the flag; execute implementations must check hasCancelled themselves, and
        // listeners hear nothing until finish is called.
        hasCancelled = true;
    }


    @Override
    public void retry() {
        // Retry works only from FAIL with a service set; status returns to IDLE before
        // resubmission, so a second retry before another failure does nothing.
        if (status == TaskStatus.FAIL) {
            if (resService != null) {
                status = TaskStatus.IDLE;
                resService.submitTask(this);
            }
        }
    }

    @Override
    public void addTaskExeListener(TaskListener taskListener) {
        //进行去重操作
        if (taskListener != null && !taskListeners.contains(taskListener)) {
            taskListeners.add(taskListener);
        }
    }

    @Override
    public void removeTaskExeListener(TaskListener taskListener) {
        if (taskListener != null) {
            taskListeners.remove(taskListener);
        }
    }

    @Override
    public void setService(ResService resService) {
        this.resService = resService;
    }

}

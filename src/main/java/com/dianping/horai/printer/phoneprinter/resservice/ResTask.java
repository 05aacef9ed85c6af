/*
 * Defines the lifecycle of a unit of work run by a ResService: a task is attached to a service,
 * executed, reports a final status through finish to its registered listeners, and may be
 * cancelled or retried after failure.
 */
package com.dianping.horai.printer.phoneprinter.resservice;

/**
 * 具体的资源任务，比如打印，蓝牙等
 * <p/>
 */
public interface ResTask {
    enum TaskStatus {

        /**
         * 空闲中
         */
        IDLE,
        /**
         * 运行中
         */
        RUNNING,
        /**
         * 失败
         */
        FAIL,
        /**
         * 成功
         */
        SUCCESS,
    }

    /**
     * ResTask结束时的回调
     */
    interface TaskListener<T extends ResTask> {
        /**
         * The finishing task is passed in, so one listener can serve many tasks.
         */
        void taskFinish(T task, TaskStatus taskStatus);
    }

    /**
     * 添加执行监听
     */
    void addTaskExeListener(TaskListener taskListener);

    /**
     * 移除执行监听
     */
    void removeTaskExeListener(TaskListener taskListener);

    /**
     * 给resTask添加执行服务
     */
    void setService(ResService service);

    /**
     * 执行任务
     */
    void execute();

    /**
     * 返回执行状态
     */
    TaskStatus getStatus();

    /**
     * 设置执行结果，并通知执行监听
     */
    void finish(TaskStatus taskStatus);

    /**
     * 取消任务
     */
    void cancel();


    /**
     * 任务执行失败后重新执行
     */
    void retry();
}

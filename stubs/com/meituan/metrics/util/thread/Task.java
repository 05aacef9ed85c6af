// Stand-in for the Metrics SDK's thread Task: a unit of work that ThreadManager runs by calling schedule().
package com.meituan.metrics.util.thread;

public abstract class Task implements Runnable {
    public abstract void schedule();

    @Override
    public void run() {
        schedule();
    }
}

/*
 * Limits how many of a named pool's tasks run at once on a shared executor from JarvisManager,
 * rather than on workers of its own. execute() either counts a task as in flight and hands it off
 * wrapped in JarvisRunnableProxy, or queues it privately when the count has reached
 * getMaximumPoolSize() or tasks are already waiting. When a wrapped task finishes it calls
 * CallbackImpl, which frees the slot and dispatches queued tasks up to the limit. Counters report
 * submission bursts and queue growth, and the "parallel" pool also keeps a checker running while
 * tasks wait.
 */
package com.sankuai.android.jarvis;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class JarvisThreadPoolProxy extends ThreadPoolExecutor {

    private volatile int instantTaskReportCount;
    private final AtomicInteger statisticsInstantTaskCount = new AtomicInteger();
    private volatile long statisticsStartTime;
    private final AtomicInteger reported = new AtomicInteger();
    /**
     * Tasks handed to the shared executor and not yet finished; raised under lock, lowered in
     * afterExecute.
     */
    private final AtomicInteger atomicInteger;
    private final LinkedBlockingQueue<Runnable> mTaskQueue;
    private final JarvisThreadPriority threadPriority;
    private final boolean isParallel;

    /**
     * Creates a new {@code JarvisThreadPoolProxy} with the given initial
     * parameters.
     *
     * @param corePoolSize    线程池核心线程数
     * @param maximumPoolSize 线程池最大线程数
     * @param keepAliveTime   空闲线程存活时长
     * @param unit            时间单位
     * @param workQueue       任务队列
     * @param threadPriority  线程优先级
     */
    public JarvisThreadPoolProxy(String poolName,
                                 int corePoolSize,
                                 int maximumPoolSize,
                                 long keepAliveTime,
                                 TimeUnit unit,
                                 BlockingQueue<Runnable> workQueue,
                                 JarvisThreadPriority threadPriority) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new SynchronousQueue<Runnable>());
        this.threadName = poolName;
        atomicInteger = new AtomicInteger(0);
        callback = new CallbackImpl();
        mTaskQueue = new LinkedBlockingQueue();
        this.threadPriority = threadPriority;
        // Parallel-only behaviour depends on the pool name equalling "parallel"; TextUtils.equals
        // accepts a null name.
        isParallel = TextUtils.equals("parallel", threadName);
    }

    private final String threadName;
    private final ICallback callback;
    private final Object lock = new Object();

    @Override
    public void execute(Runnable command) {
        // After shutdown, new submissions are dropped silently instead of being rejected.
        if (isShutdown()) {
            return;
        }
        if (JarvisManager.getInstance().canLogReport() && instantTaskReportCount < 1) {
            // The window is only checked on the next submission, so 301 calls within 5 s are
            // reported when the first call after the window arrives, and that call starts a new
            // window without being counted.
            if (statisticsStartTime == 0) {
                statisticsStartTime = SystemClock.elapsedRealtime();
            }
            //5s内
            if (SystemClock.elapsedRealtime() - statisticsStartTime <= 5 * 1000) {
                statisticsInstantTaskCount.incrementAndGet();
            } else {
                if (statisticsInstantTaskCount.get() > 300) {
                    instantTaskReportCount += 1;
                    JarvisRecorder.recordInstantAbnormal(threadName, statisticsInstantTaskCount.get());
                }
                statisticsInstantTaskCount.set(0);
                statisticsStartTime = SystemClock.elapsedRealtime();
            }
        }
        boolean enqueue = false;
        synchronized (lock) {
            // A non-empty queue forces queueing even with a free slot, so waiting tasks stay ahead
            // of new ones; with max 4 and 3 in flight but one queued, the new task goes behind it.
            if (atomicInteger.get() >= getMaximumPoolSize() || !mTaskQueue.isEmpty()) {
                enqueue = true;
                mTaskQueue.offer(command);
            } else {
                atomicInteger.incrementAndGet();
            }
        }
        if (enqueue) {
            if (JarvisManager.getInstance().canLogReport()
                    && reported.get() < 2) {
                // Queue growth is reported at most twice: when the size first reaches 100, then at
                // 200.
                if (reported.get() == 0 && mTaskQueue.size() >= 100) {
                    reported.incrementAndGet();
                    JarvisRecorder.recordQueueAbnormal(threadName, mTaskQueue.size());
                } else if (reported.get() == 1 && mTaskQueue.size() >= 200) {
                    reported.incrementAndGet();
                    JarvisRecorder.recordQueueAbnormal(threadName, mTaskQueue.size());
                }
            }
            if (isParallel) {
                // The second null check under lock stops concurrent callers from starting two
                // checkers.
                if (JarvisManager.getInstance().canTraceReporter() && scheduledFuture == null) {
                    synchronized (lock) {
                        if (scheduledFuture == null) {
                            scheduledFuture = JarvisRecorder.startParallelChecker();
                        }
                    }
                }
            }
        } else {
            realExecute(command);
        }
    }

    private volatile ScheduledFuture<?> scheduledFuture = null;

    private void realExecute(Runnable command) {
        // Counted by the caller under the lock before hand-off and decremented in afterExecute, so
        // the count includes tasks still waiting inside the shared executor.
        JarvisManager.getInstance().getRealThreadPoolExecutor()
                .execute(new JarvisRunnableProxy(command, threadName, callback, threadPriority));
    }

    @Override
    public List<Runnable> shutdownNow() {
        super.shutdownNow();
        ArrayList<Runnable> runnables = new ArrayList<>();
        // Tasks still waiting in the private queue are drained and returned, since the base
        // executor's queue never holds them.
        mTaskQueue.drainTo(runnables);
        return runnables;
    }

    @Override
    public void shutdown() {
        // Queued tasks are still dispatched by afterExecute after this, because only execute()
        // checks isShutdown.
        super.shutdown();
    }

    @Override
    public int getPoolSize() {
        // Reports in-flight tasks on the shared executor, which may include ones still waiting
        // there.
        return atomicInteger.get();
    }

    @Override
    public int getActiveCount() {
        return atomicInteger.get();
    }

    interface ICallback {
        void afterExecute();
    }

    private class CallbackImpl implements ICallback {
        @Override
        public void afterExecute() {
            // With max 4, the count drops from 4 to 3, one queued task is polled and counted back
            // to 4 and dispatched, and the loop then stops; it also stops when the queue is empty.
            atomicInteger.decrementAndGet();
            while (atomicInteger.get() < getMaximumPoolSize()) {
                Runnable target = null;
                synchronized (lock) {
                    Object o = mTaskQueue.poll();
                    //校验类型
                    if (o == null || o instanceof Runnable) {
                        target = (Runnable) o;
                        if (target != null) {
                            atomicInteger.incrementAndGet();
                        }
                        // Dispatching a queued parallel task cancels the checker; it is started
                        // again below if tasks remain queued.
                        if (isParallel && target != null && scheduledFuture != null) {
                            scheduledFuture.cancel(true);
                            scheduledFuture = null;
                        }
                    } else {
                        if (o instanceof String) {
                            System.out.println(o);
                        } else if (o instanceof char[]) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (char c : (char[]) o) {
                                stringBuilder.append(c);
                            }
                            System.out.println(stringBuilder);
                        }
                        throw new ClassCastException();
                    }
                }
                if (target == null) {
                    break;
                }
                realExecute(target);
            }
            //创建定时任务
            if (isParallel) {
                // Starts the checker again when tasks are still waiting after this dispatch round.
                if (JarvisManager.getInstance().canTraceReporter() && scheduledFuture == null
                        && !mTaskQueue.isEmpty()) {
                    synchronized (lock) {
                        if (scheduledFuture == null) {
                            scheduledFuture = JarvisRecorder.startParallelChecker();
                        }
                    }
                }

            }
        }
    }
}

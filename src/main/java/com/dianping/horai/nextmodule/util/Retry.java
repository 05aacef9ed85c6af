/*
 * Schedules retries of a failing task with a fixed 15-second delay and a cap on attempts. One
 * AtomicInteger holds the count and is shared by two styles: the callback style, where failed
 * posts a Runnable to the main thread and success resets, and the Rx style, where rxFailed is used
 * with retryWhen. The counter grows inside delay(), so each scheduled retry uses up one attempt.
 */
package com.dianping.horai.nextmodule.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sankuai.ng.common.network.exception.ApiException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Func1;

public class Retry {

    private static final String TAG = "Retry";

    private final String taskTag;

    /**
     * Bound to the main looper, so retried runnables run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final int maxRetryCount;

    private final AtomicInteger attempts = new AtomicInteger();

    public Retry(String taskTag) {
        this.taskTag = taskTag;
        // Integer.MAX_VALUE leaves the attempt count effectively unbounded.
        this.maxRetryCount = Integer.MAX_VALUE;
    }

    public Retry(String taskTag, int maxRetryCount) {
        this.taskTag = taskTag;
        this.maxRetryCount = maxRetryCount;
    }

    public void failed(Runnable runnable) {
        // With maxRetryCount 3, calls made after 0, 1 and 2 prior attempts each post a retry,
        // logged as the 1st, 2nd and 3rd, and the fourth call only logs. The counter is not reset
        // here, so later calls keep stopping until success() runs.
        if (attempts.get() >= maxRetryCount) {
            Log.d(TAG, String.format("[停止] [%s] 已重试 %s 次，超过最大重试次数", taskTag, attempts.get()));
        } else {
            long delay = delay();
            Log.d(TAG, String.format("[重试] [%s] 第%s次，在%s毫秒后执行", taskTag, attempts.get(), delay));
            handler.postDelayed(runnable, delay);
        }
    }

    public void success() {
        Log.d(TAG, String.format("[成功] [%s] 共重试 %s 次", taskTag, attempts.get()));
        attempts.set(0);
        // Clearing every callback on the handler also cancels a retry that failed() has already
        // posted.
        handler.removeCallbacksAndMessages(null);
    }

    public Func1<Observable<? extends Throwable>, Observable<?>> rxFailed() {
        return (Observable<? extends Throwable> attempts) -> {
            return attempts.flatMap((Throwable e) -> {
                // An ApiException marked as handled ends retrying at once by passing the error on,
                // and no attempt is counted.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    if (apiException.isHandle()) {//接口异常交给全局处理
                        Log.d(TAG, "[停止] 重试，异常已被全局处理");
                        return Observable.error(apiException);
                    }
                }

                if (this.attempts.get() >= maxRetryCount) {
                    Log.d(TAG, String.format("[停止] [%s] 已重试 %s 次，超过最大重试次数", taskTag, this.attempts.get()));
                    // Resetting before emitting the error lets a later subscription that uses the
                    // same Retry count from zero.
                    this.attempts.set(0);
                    return Observable.error(new MaxRetryCountException());
                } else {
                    long delay = delay();
                    Log.d(TAG, String.format("[重试] [%s] 第%s次，在%s毫秒后执行", taskTag, this.attempts.get(), delay));
                    // The timer's emission after the delay is what makes retryWhen resubscribe.
                    return Observable.timer(delay, TimeUnit.MILLISECONDS);
                }
            });
        };
    }

    private long delay() {
        attempts.getAndIncrement();
        return 15000L;
    }

    public static class MaxRetryCountException extends RuntimeException {

    }

}

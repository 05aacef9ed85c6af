/*
 * Wraps an Observable so that, for each item, the debug log records the task name and the time
 * since subscription, and errors go to the code log with the task name.
 */
package com.dianping.horai.nextmodule.connect;

import android.util.Log;

import com.dianping.horai.base.utils.CommonUtilsKt;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class LogTransformer<T> implements Observable.Transformer<T, T> {

    private static final String TAG = "LogTransformer";
    private final String taskName;
    /**
     * Slot 0 holds the subscription time and slot 1 the time of the last item or error. One
     * transformer instance shares these slots across every subscription.
     */
    private final long[] time = new long[2];

    private LogTransformer(String taskName) {
        this.taskName = taskName;
    }

    public static <H> LogTransformer<H> create(String taskName) {
        return new LogTransformer<>(taskName);
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        // The operators run in chain order, so slot 1 is updated before the success line below is
        // built. The logged time is from subscription to the current item: subscribing at 1000 ms
        // with an item at 1250 ms logs 250 ms.
        return observable.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                time[0] = CommonUtilsKt.currentTimeMillis();
            }
        }).doOnNext(new Action1<T>() {
            @Override
            public void call(T t) {
                time[1] = CommonUtilsKt.currentTimeMillis();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                time[1] = CommonUtilsKt.currentTimeMillis();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                final String className = taskName;
                final String errMsg = throwable.toString();
                // Errors are not written to the debug log. They go only to the code log, tagged
                // with ConnectPosManager.
                CommonUtilsKt.sendNovaCodeLog(ConnectPosManager.class, "LogTransformer", "taskName:" + className + ", throwable:" + errMsg);
            }
        }).doOnNext(new Action1<T>() {
            @Override
            public void call(T t) {
                Log.d(TAG, buildMessage(taskName, "成功"));
            }
        });
    }

    private String buildMessage(String taskName, String message) {
        return String.format("执行: [%s], 耗时: [%sms] ----> %s!", taskName, (time[1] - time[0]), message);
    }
}

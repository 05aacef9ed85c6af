/*
 * Singleton BaseSchedulerProvider that runs work on RxJava's io scheduler and delivers results on
 * the Android main thread.
 */
package com.meituan.epassport.base;

import android.support.annotation.NonNull;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Work on the io pool, results on the main thread.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    private static final SchedulerProvider INSTANCE = new SchedulerProvider();

    /**
     * Private, so the shared instance from getInstance is the only one; it holds no state.
     */
    private SchedulerProvider() {
    }

    public static SchedulerProvider getInstance() {
        return INSTANCE;
    }

    @NonNull
    @Override
    public Scheduler io() {
        // RxJava's io scheduler is a growing cached pool, meant for blocking network or disk calls
        // rather than CPU-heavy work.
        return Schedulers.io();
    }

    @NonNull
    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}

package com.meituan.epassport.base;

import android.support.annotation.NonNull;

import rx.Scheduler;

/**
 * Where work runs and where results are delivered.
 */
public interface BaseSchedulerProvider {

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler ui();
}

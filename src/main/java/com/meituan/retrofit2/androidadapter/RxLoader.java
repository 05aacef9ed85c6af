/*
 * Wraps an Observable in the support Loader lifecycle. The first start subscribes, and each
 * emitted item or error is wrapped in a Try, cached in data and delivered. Later starts deliver
 * the cached result again, or subscribe again after a failure when onStartErrorResume is set.
 * Abandoning unsubscribes so that the next start subscribes afresh.
 */
package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.support.v4.content.Loader;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loader that loads data by subscribing to an RxJava {@link Observable}.
 *
 * @see CallLoader
 *
 * @param <D> View data type.
 */
public class RxLoader<D> extends Loader<Try<D>> implements Observer<D> {

    private final Observable<D> observable;

    private final boolean onStartErrorResume;

    private Try<D> data;

    private Subscription subscription;

    public RxLoader(Context context, Observable<D> observable, boolean onStartErrorResume) {
        super(context);
        // Moving delivery to the main thread means onNext and onError, and so deliverResult, run
        // on the main thread.
        this.observable = observable.observeOn(AndroidSchedulers.mainThread());//MAIN_THREAD
        this.onStartErrorResume = onStartErrorResume;
    }

    @Override
    protected void onStartLoading() {
        // If a subscription exists but data is still null, the load is in flight, so neither
        // branch runs and nothing is delivered.
        if (subscription == null) {
            subscription = observable.subscribe(this);
        } else if (data != null) {
            if (!data.isSuccess() && onStartErrorResume) {
                data = null; //异常时候，进行重试请求新的数据
                subscription = observable.subscribe(this);
            } else {
                // Data is already available, so return the latest data.
                deliverResult(data);
            }
        }
    }

    @Override
    public void onCompleted() {
        // Nothing to do on completion.
    }

    @Override
    public void onError(Throwable e) {
        data = Try.failure(e);
        deliverResult(data);
    }

    @Override
    public void onNext(D data) {
        this.data = Try.success(data);
        deliverResult(this.data);
    }

    @Override
    protected void onAbandon() {
        // Clearing subscription sends the next onStartLoading into the first branch to subscribe
        // again, while the cached data is kept.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}

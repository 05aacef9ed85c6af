/*
 * Wraps an Observable supplied by a callback object so its work runs on the RxJava io scheduler
 * and its results arrive on the Android main thread. The static factory stores the callbacks.
 * start() builds the chain, forwards subscription, items, completion and errors to those same
 * callbacks, and returns the Subscription so the caller can unsubscribe later.
 */
package com.dianping.horai.login.epaasport.core;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 重型线程负载通用工具，接口方法 {@link LoaderCallbacks#getObservable()}。<P/>
 * {@link LoaderCallbacks } 完成Observable 创建通用对外接口。
 */
public class PassportObservableLoader<T> {
    public interface LoaderCallbacks<U> {
        Observable<U> getObservable();

        void onSubscribe();

        void onNext(U param);

        void onCompleted();

        void onFailed(Throwable error);
    }

    private LoaderCallbacks<T> mCallbacks;

    private PassportObservableLoader(LoaderCallbacks<T> callbacks) {
        this.mCallbacks = callbacks;
    }

    public static <V> PassportObservableLoader<V> newInstance(LoaderCallbacks<V> callbacks) {
        return new PassportObservableLoader<>(callbacks);
    }

    public Subscription start() {
        // With no callbacks there is nothing to run, and the caller gets null instead of a
        // Subscription, so callers must check for null before unsubscribing.
        if (mCallbacks == null)
            return null;

        return mCallbacks
                .getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> mCallbacks.onSubscribe())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        mCallbacks.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCallbacks.onFailed(e);
                    }

                    @Override
                    public void onNext(T t) {
                        mCallbacks.onNext(t);
                    }
                });
    }
}

// Stand-in for the older EPassport SDK's request runner: subscribes to a callback's observable on the io thread and reports to the callback on the main thread.
package com.meituan.epassport.core;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassportObservableLoader<T> {
    public interface LoaderCallbacks<U> {
        Observable<U> getObservable();

        void onSubscribe();

        void onNext(U param);

        void onCompleted();

        void onFailed(Throwable error);
    }

    private final LoaderCallbacks<T> callbacks;

    private PassportObservableLoader(LoaderCallbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    public static <V> PassportObservableLoader<V> newInstance(LoaderCallbacks<V> callbacks) {
        return new PassportObservableLoader<>(callbacks);
    }

    public Subscription start() {
        if (callbacks == null) {
            return null;
        }
        return callbacks.getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(callbacks::onSubscribe)
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        callbacks.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        callbacks.onFailed(e);
                    }

                    @Override
                    public void onNext(T t) {
                        callbacks.onNext(t);
                    }
                });
    }
}

/*
 * Gives transformers that run a request on the io scheduler, map any error through
 * NetExceptionHandler, and deliver results on the Android main thread. The view overload wraps the
 * plain one and ties a progress indicator to the subscription's lifetime.
 */
package com.meituan.ssologin.retrofit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Threading for the SSO requests: run on io, deliver on the main thread, with failures turned
 * into NetExceptionHandler.ResponseException. With a view, its progress shows while the request
 * runs.
 */
public class RxHelper {

    public static <T> ObservableTransformer<T, T> singleModeThread() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // onErrorResumeNext sits before observeOn, so errors are mapped on the worker
                // thread and reach subscribers on the main thread as ResponseException.
                return upstream.subscribeOn(Schedulers.io())
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
                            @Override
                            public ObservableSource<? extends T> apply(Throwable throwable) {
                                return Observable.error(NetExceptionHandler.handleException(throwable));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> singleModeThread(final IBaseView view) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // doOnSubscribe is placed after subscribeOn, so showProgress runs on the thread
                // that subscribes, not on io.
                return upstream.compose(RxHelper.<T>singleModeThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                // With a null view only the threading and error mapping apply.
                                if (view != null) {
                                    view.showProgress();
                                }
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                // doFinally runs once on complete, error or dispose, so the
                                // progress indicator is hidden in every outcome. It comes after
                                // observeOn, so for complete or error it runs on the main thread.
                                if (view != null) {
                                    view.hideProgress();
                                }
                            }
                        });
            }
        };
    }
}

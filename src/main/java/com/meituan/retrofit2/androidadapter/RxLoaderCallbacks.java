package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * RxJava {@link Loader} callbacks
 * @see LoaderManager.LoaderCallbacks
 *
 * @param <D> View Data Type
 */
@SuppressWarnings({"WeakerAccess"})
public abstract class RxLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<Try<D>> {

    private final Context context;

    public RxLoaderCallbacks(Context context) {
        this.context = context;
    }

    /**
     * Create a new {@link Observable} and corresponding {@link Loader} with the given arguments.
     *
     * @param id   The ID whose Loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @see #onCreateObservable(int, Bundle)
     */
    @Override
    final public Loader<Try<D>> onCreateLoader(int id, Bundle args) {
        // onCreateObservable must return a non-null Observable, or the chained calls below throw.
        Observable<D> observable = onCreateObservable(id, args);
        // The subscription work, usually the request, runs on the IO scheduler and off the main
        // thread.
        observable = observable.subscribeOn(Schedulers.io());           //IO Thread
        // RxLoader applies observeOn(main) again, so results reach deliverResult on the main
        // thread either way.
        observable = observable.observeOn(AndroidSchedulers.mainThread());//MAIN_THREAD
        // errorResume is evaluated once, at creation. The RxLoader keeps that answer for its whole
        // life.
        return new RxLoader<>(context, observable, errorResume(id, args));
    }

    /**
     * Dispatches the loaded result to {@link RxLoaderCallbacks#onSuccess(Loader, Object)} or
     * {@link RxLoaderCallbacks#onFailure(Loader, Throwable)}.
     *
     * @param loader the Loader that has finished
     * @param result the loaded result
     */
    @SuppressWarnings("unchecked")
    @Override
    final public void onLoadFinished(Loader<Try<D>> loader, Try<D> result) {
        // Each delivered Try is either a success or a failure, so exactly one of onSuccess or
        // onFailure runs.
        if (result.isSuccess()) {
            onSuccess(loader, result.get());
        } else {
            onFailure(loader, result.throwable());
        }
    }

    /**
     * @return return a new rx observable for data
     *
     * @param id   The ID whose {@link Observable} is to be created.
     * @param args Any arguments supplied by the caller.
     * @see Loader
     */
    abstract public Observable<D> onCreateObservable(int id, Bundle args);

    /**
     * the success call when data onNext
     * <p/>
     * @param loader {@link RxLoaderCallbacks#onCreateLoader(int, Bundle)} result
     * @param data   return from {@link Observable}
     */
    abstract public void onSuccess(Loader loader, D data);

    /**
     * Loaded 失败时进行的回调, 是否后续onSuccess进行恢复， 参考{@link #errorResume(int, Bundle)}
     *
     * @param loader    Return from {@link Loader}, who is onFailure
     * @param throwable error emitted by the {@link Observable}
     */
    abstract public void onFailure(Loader loader, Throwable throwable);

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * 本次loader是否要在当前结果失败的情况下，进行继续的网络请求。
     * <p>
     *
     * @param id   同参数onCreateLoader
     * @param args 同参数onCreateLoader
     * @return true 当前结果失败时，再次请求，在成功时给予回调,在从新的数据
     * false 当前结果失败时，直接给予失败的回调
     */
    public boolean errorResume(int id, Bundle args) {
        // With the default true, a loader holding a failure subscribes again on its next start.
        // With false, it redelivers the stored failure.
        return true;
    }
}

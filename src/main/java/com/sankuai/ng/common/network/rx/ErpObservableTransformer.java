/*
 * Gives a transformer that flat-maps each ApiResponse through a business check into an Observable
 * of its data. Any error, whether thrown by the check or coming from upstream, passes through
 * ExceptionHandleUtils.transformerException before reaching the subscriber. Subscription, and so
 * the request itself, happens on the io scheduler.
 */
package com.sankuai.ng.common.network.rx;

import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The JSON counterpart of ErpThriftObservableTransformer: turns an ApiResponse into its data, or
 * into an ApiException for a business failure; subscribes on the io scheduler.
 */
public final class ErpObservableTransformer extends AbsErpTransformer {

    /**
     * Throws even when reached through reflection, so only the static methods are ever used.
     */
    private ErpObservableTransformer() {
        throw new UnsupportedOperationException();
    }

    public static <T> ObservableTransformer<ApiResponse<T>, T> handleResult() {
        return new ObservableTransformer<ApiResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ApiResponse<T>> upstream) {
                return upstream
                        .flatMap(new Function<ApiResponse<T>, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(ApiResponse<T> response) throws Exception {
                                return handleResponse(response);
                            }
                        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
                            @Override
                            public ObservableSource<? extends T> apply(Throwable throwable) throws Exception {
                                // Upstream failures and those thrown inside flatMap both land
                                // here, so subscribers see a single error shape.
                                return Observable.error(ExceptionHandleUtils.transformerException(throwable));
                            }
                        }).subscribeOn(Schedulers.io());
            }
        };
    }

    private static <T> ObservableSource<T> handleResponse(ApiResponse<T> response) throws ApiException {
        // Runs before data is read; a failure throws out of flatMap and becomes an error handled
        // by onErrorResumeNext.
        handleBusinessException(response, null, true);
        final T data = response.getData();
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    // RxJava 2 does not allow null items, so a response whose data is null ends in
                    // an error instead of a value.
                    emitter.onNext(data);
                } catch (Exception e) {
                    // An exception while delivering is routed to onError, and the return skips
                    // onComplete.
                    emitter.onError(e);
                    return;
                }
                emitter.onComplete();
            }
        });
    }
}

/*
 * Turns an Observable of Thrift REST responses into an Observable of their data payloads. Each
 * response is checked by handleResponse: a null response throws NullResponseException, and a
 * nonzero status code is logged, reported to ExceptionCenter and thrown. A response that passes is
 * unwrapped into an Observable that emits its data once and completes. onErrorResumeNext sends
 * every failure, from upstream or from the check, through ExceptionHandleUtils, so observers only
 * see ApiException. handleResult adds subscribeOn(io); handleResultWithoutScheduler does not, and
 * leaves threading to the caller.
 */
package com.sankuai.ng.common.network.rx;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ExceptionCenter;
import com.sankuai.ng.common.network.exception.NullResponseException;
import com.sankuai.sjst.local.server.http.response.thrift.RestThriftResponse;
import com.sankuai.sjst.local.server.http.response.thrift.Status;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.apache.thrift.TBase;

/**
 * @Description apiresponse的rx处的处理方式
 */
public final class ErpThriftObservableTransformer {

    private static final String TAG = "ErpThriftObservableTransformer";

    private ErpThriftObservableTransformer() {
        // No instances are allowed; even reflective construction fails.
        throw new UnsupportedOperationException();
    }

    /**
     * 蕴藏了线程调度
     */
    public static <T extends TBase> ObservableTransformer<RestThriftResponse<T>, T> handleResult() {
        return new ObservableTransformer<RestThriftResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<RestThriftResponse<T>> upstream) {
                // Each response is mapped in flatMap, so an exception thrown by the check ends the
                // stream with an error instead of escaping to the caller.
                return upstream
                        .flatMap(new Function<RestThriftResponse<T>, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(RestThriftResponse<T> response) throws Exception {
                                return handleResponse(response);
                            }
                        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
                            @Override
                            public ObservableSource<? extends T> apply(Throwable throwable) throws Exception {
                                // Mapping the error here means that a business failure with code
                                // 5, for example, reaches the observer as the ApiException built
                                // from its Status, unchanged. A socket timeout is wrapped as a
                                // NETWORK ApiException.
                                return Observable.error(ExceptionHandleUtils.transformerException(throwable));
                            }
                        }).subscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * 不指定线程，当api不确定在哪里使用时使用
     */
    public static <T extends TBase> ObservableTransformer<RestThriftResponse<T>, T> handleResultWithoutScheduler() {
        return new ObservableTransformer<RestThriftResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<RestThriftResponse<T>> upstream) {
                return upstream
                        .flatMap(new Function<RestThriftResponse<T>, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(RestThriftResponse<T> response) throws Exception {
                                return handleResponse(response);
                            }
                        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
                            @Override
                            public ObservableSource<? extends T> apply(Throwable throwable) throws Exception {
                                return Observable.error(ExceptionHandleUtils.transformerException(throwable));
                            }
                        });
            }
        };
    }

    /**
     * The check must run first: reading getData on a null response would fail before the clearer
     * NullResponseException could be raised.
     */
    private static <T extends TBase> ObservableSource<T> handleResponse(RestThriftResponse<T> response) throws ApiException {
        handleBusinessException(response);
        return createData(response.getData());
    }

    /**
     * 处理业务错误
     * 抛出异常会被下面的 onErrorResumeNext 拦截
     *
     * @param response 返回的数据
     * @param <T>      根据业务决定
     * @throws ApiException code != 0 的异常检查
     */

    private static <T extends TBase> void handleBusinessException(RestThriftResponse<T> response) throws ApiException {
        if (response == null) {
            throw new NullResponseException("ApiResponse is null");
        }
        Status status = response.getStatus();
        // Only 0 counts as success. Any other code, such as 1, is logged as "1 " followed by the
        // status message and then thrown as an ApiException built from the Status.
        if (status.getCode() != 0) {
            LogHelper.e(TAG, status.getCode() + " " + status.getMessage());
            ApiException e = ApiException.builder(response.getStatus());
            // The exception is reported centrally before it is thrown, so reporting does not
            // depend on how observers handle it.
            ExceptionCenter.handleException(e);
            throw e;
        }
    }


    /**
     * 数据
     *
     * @param data 返回的数据
     * @param <T>  根据业务决定
     * @return 发射该数据的Observable
     */
    private static <T> Observable<T> createData(final T data) {
        // There is no backpressure on Observable, so the single item is always delivered to an
        // observer that is still subscribed.
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    // If data is null, the RxJava 2 emitter signals a NullPointerException in
                    // place of the item, and the transformer turns it into a BUSINESS
                    // ApiException.
                    emitter.onNext(data);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                // This is reached after onError too, but a terminated emitter ignores it.
                emitter.onComplete();
            }
        });
    }
}

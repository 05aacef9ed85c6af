/*
 * Turns a Flowable of Thrift REST responses into a Flowable of their data payloads. Each response
 * goes through handleResponse, which rejects a null response or a nonzero status code and
 * otherwise emits the data as one item followed by completion. Any error, whether from upstream or
 * from that check, is mapped to an ApiException by ExceptionHandleUtils, so subscribers only ever
 * receive ApiException. handleResult also moves subscription onto the io scheduler.
 * handleResultWithoutScheduler leaves threading to the caller.
 */
package com.sankuai.ng.common.network.rx;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ExceptionCenter;
import com.sankuai.ng.common.network.exception.NullResponseException;
import com.sankuai.sjst.local.server.http.response.thrift.RestThriftResponse;
import com.sankuai.sjst.local.server.http.response.thrift.Status;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.apache.thrift.TBase;
import org.reactivestreams.Publisher;

/**
 * RestThriftResponse 的 Flowable 处理方式
 */
public final class ErpThriftFlowableTransformer {

    private static final String TAG = "ErpThriftFlowableTransformer";

    private ErpThriftFlowableTransformer() {
        // Throwing here also blocks reflective construction; the class is used only through its
        // static methods.
        throw new UnsupportedOperationException();
    }

    public static <T extends TBase> FlowableTransformer<RestThriftResponse<T>, T> handleResult() {
        return new FlowableTransformer<RestThriftResponse<T>, T>() {
            @Override
            public Publisher<T> apply(Flowable<RestThriftResponse<T>> upstream) {
                // Because this is a flatMap, the status check can throw inside the mapping
                // function; RxJava turns the exception into an error signal, which the next
                // operator then reclassifies.
                return upstream
                        .flatMap(new Function<RestThriftResponse<T>, Publisher<T>>() {
                            @Override
                            public Publisher<T> apply(RestThriftResponse<T> response) throws Exception {
                                return handleResponse(response);
                            }
                        }).onErrorResumeNext(new Function<Throwable, Publisher<? extends T>>() {
                            @Override
                            public Publisher<? extends T> apply(Throwable throwable) {
                                // An error that is already an ApiException passes through
                                // unchanged; any other error becomes a network or business
                                // ApiException.
                                return Flowable.error(ExceptionHandleUtils.transformerException(throwable));
                            }
                        }).subscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * 不指定线程，当api不确定在哪里使用时使用
     */
    public static <T extends TBase> FlowableTransformer<RestThriftResponse<T>, T> handleResultWithoutScheduler() {
        return new FlowableTransformer<RestThriftResponse<T>, T>() {
            @Override
            public Publisher<T> apply(Flowable<RestThriftResponse<T>> upstream) {
                return upstream
                        .flatMap(new Function<RestThriftResponse<T>, Publisher<T>>() {
                            @Override
                            public Publisher<T> apply(RestThriftResponse<T> response) throws Exception {
                                return handleResponse(response);
                            }
                        }).onErrorResumeNext(new Function<Throwable, Publisher<? extends T>>() {
                            @Override
                            public Publisher<? extends T> apply(Throwable throwable) {
                                return Flowable.error(ExceptionHandleUtils.transformerException(throwable));
                            }
                        });
            }
        };
    }

    /**
     * Unlike its Observable counterpart this method is public, so it can be called directly. It
     * reports a failed check by throwing, not by returning an error Flowable.
     */
    public static <T extends TBase> Publisher<T> handleResponse(RestThriftResponse<T> response) throws ApiException {
        handleBusinessException(response);
        return createData(response.getData());
    }

    private static <T extends TBase> void handleBusinessException(RestThriftResponse<T> response) throws ApiException {
        if (response == null) {
            throw new NullResponseException("ApiResponse is null");
        }
        Status status = response.getStatus();
        // Zero is the only code treated as success. Any other code is logged with its message,
        // passed to ExceptionCenter and then thrown.
        if (status.getCode() != 0) {
            LogHelper.e(TAG, status.getCode() + " " + status.getMessage());
            ApiException e = ApiException.builder(response.getStatus());
            // ExceptionCenter receives the exception before it is thrown, so it sees it even if a
            // downstream operator later handles the error.
            ExceptionCenter.handleException(e);
            throw e;
        }
    }

    /**
     * 数据
     *
     * @param data 返回的数据
     * @param <T>  根据业务决定
     * @return 发射该数据的Flowable
     */
    private static <T> Flowable<T> createData(final T data) {
        // The payload is emitted once and then completed. With DROP, if downstream has not
        // requested anything, the item is discarded and only completion arrives.
        return Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) {
                try {
                    // A null data field is never delivered: RxJava 2 emitters signal a
                    // NullPointerException for null, and onErrorResumeNext then maps it to a
                    // BUSINESS ApiException.
                    emitter.onNext(data);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                // This runs even after onError, but the emitter ignores it once it has terminated.
                emitter.onComplete();
            }
        }, BackpressureStrategy.DROP);
    }

}

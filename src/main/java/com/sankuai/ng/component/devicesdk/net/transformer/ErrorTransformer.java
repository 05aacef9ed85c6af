/*
 * Turns a stream of ApiResponse into one that emits only responses that pass its checks. Each item
 * goes through handleResponse: handleException checks it, and if the check passes, createData
 * emits it again. A failed check becomes an onError carrying an ApiException. Responses with the
 * POI_HAD_BIND code pass through as if they had succeeded, so subscribers must read the code
 * themselves to tell an already-bound device from a real success.
 */
package com.sankuai.ng.component.devicesdk.net.transformer;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ExceptionCenter;
import com.sankuai.ng.common.network.exception.NullResponseException;
import com.sankuai.ng.component.devicesdk.net.base.CommonCode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Description : 结果校验
 */
public class ErrorTransformer {

    private static final String TAG = "ErrorTransformer";

    /**
     * Throws on construction, so the class is used only through its static handleResult.
     */
    private ErrorTransformer() {
        throw new UnsupportedOperationException();
    }

    /**
     * 处理结果，需要和RxJava2一起使用
     */
    public static <T> ObservableTransformer<ApiResponse<T>, ApiResponse<T>> handleResult() {
        // Each call builds a new transformer, so it can be applied with compose to an ApiResponse
        // observable of any payload type.
        return new ObservableTransformer<ApiResponse<T>, ApiResponse<T>>() {
            @Override
            public ObservableSource<ApiResponse<T>> apply(Observable<ApiResponse<T>> upstream) {
                // Because subscribeOn sits at the end of the chain, the upstream request is
                // subscribed on an io thread, unless the upstream already sets its own subscribeOn
                // closer to the source.
                return upstream
                        .flatMap(new Function<ApiResponse<T>, ObservableSource<ApiResponse<T>>>() {
                            @Override
                            public ObservableSource<ApiResponse<T>> apply(ApiResponse<T> result) throws Exception {
                                // An exception thrown here makes flatMap send it as onError and
                                // drop any remaining upstream items.
                                return handleResponse(result);
                            }
                        })
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ApiResponse<T>>>() {
                            @Override
                            public ObservableSource<? extends ApiResponse<T>> apply(Throwable throwable) throws Exception {
                                // Every error is passed on unchanged, so both upstream network
                                // failures and the ApiExceptions thrown above reach the subscriber
                                // as they are.
                                return Observable.error(throwable);
                            }
                        })
                        .subscribeOn(Schedulers.io());
            }
        };
    }

    private static <T> ObservableSource<ApiResponse<T>> handleResponse(ApiResponse<T> response) throws ApiException {
        handleException(response);
        return createData(response);
    }

    private static <T> void handleException(ApiResponse<T> response) throws ApiException {
        //检查 ApiResponse
        if(response == null){
            // A null response is reported as a NullResponseException instead of failing later with
            // a NullPointerException.
            throw new NullResponseException("ApiResponse is null");
        }
        // Example: an unsuccessful response with errorCode 11100 skips this block and is emitted
        // downstream, while any other failing code is logged, wrapped and thrown.
        if (!response.isSuccessful() && CommonCode.POI_HAD_BIND != response.getErrorCode()) {
            LogHelper.e(TAG, response.getErrorCode() + " " + response.getErrorMsg());
            //如果发现业务错误，包装成 ApiException 再抛出
            ApiException apiException = ApiException.builder(response);
            // ExceptionCenter receives the exception before it is thrown; whatever it does, the
            // throw that follows still ends the stream with this error.
            ExceptionCenter.handleException(apiException);
            throw apiException;
        }
    }

    private static <T> Observable<ApiResponse<T>> createData(final ApiResponse<T> data) {
        // Emits the checked response once and then completes, so each upstream item maps to
        // exactly one downstream item.
        return Observable.create(new ObservableOnSubscribe<ApiResponse<T>>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponse<T>> emitter) throws Exception {
                try {
                    emitter.onNext(data);
                    emitter.onComplete();
                } catch (Exception e) {
                    // If onNext throws, the exception is sent as onError instead of escaping from
                    // subscribe.
                    emitter.onError(e);
                }
            }
        });
    }
}

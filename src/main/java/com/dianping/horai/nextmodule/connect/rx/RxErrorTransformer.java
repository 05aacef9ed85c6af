/*
 * Turns Rx streams of network responses into streams that fail when a response is unsuccessful.
 * The responses can be ApiResponse or RestThriftResponse. handleResult and handleException both
 * pass each emitted response through assertSuccess. handleResult then emits only the payload,
 * built by createData, while handleException re-emits the response itself. When reporting is on, a
 * failure goes first to ExceptionCenter and then to every matching handler in a static list built
 * once at class load; a matching handler marks the exception handled, so text() yields an empty
 * message. Both transformers subscribe upstream on the io scheduler and deliver on the Android
 * main thread.
 */
package com.dianping.horai.nextmodule.connect.rx;

import android.util.Log;

import com.dianping.horai.nextmodule.connect.exception.AccountDisableException;
import com.dianping.horai.nextmodule.connect.exception.BaseExceptionHandler;
import com.dianping.horai.nextmodule.connect.exception.DeviceLogoutException;
import com.dianping.horai.nextmodule.connect.exception.DeviceUnbindException;
import com.dianping.horai.nextmodule.connect.exception.KickedOutException;
import com.dianping.horai.nextmodule.connect.exception.LoginInvalidException;
import com.dianping.horai.nextmodule.connect.exception.PermissionDeniedException;
import com.dianping.horai.nextmodule.connect.exception.PoiCheckException;
import com.dianping.horai.nextmodule.connect.exception.PointControlNotEnoughException;
import com.dianping.horai.nextmodule.connect.exception.PosDiskFullException;
import com.dianping.horai.nextmodule.connect.exception.PosNotLoginException;
import com.dianping.horai.nextmodule.connect.exception.VersionCheckHighException;
import com.dianping.horai.nextmodule.connect.exception.VersionCheckLowException;
import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ExceptionCenter;
import com.sankuai.ng.common.network.exception.NullResponseException;
import com.sankuai.sjst.local.server.http.response.thrift.RestThriftResponse;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Rx错误转换工具
 */
public class RxErrorTransformer {

    public static final String TAG = "RxErrorTransformer";

    /**
     * Only static helpers are offered, so the class cannot be instantiated.
     */
    private RxErrorTransformer() {
    }

    /**
     * 获取错误信息
     */
    public static String text(Throwable e, String defaultMsg) {
        // An ApiException already marked handled by a custom handler gives an empty string, so the
        // caller shows nothing more. Any other ApiException passes defaultMsg to getErrorMsg.
        // Every other throwable, including null (instanceof is false for it), yields defaultMsg.
        if (e instanceof ApiException) {
            ApiException ex = (ApiException) e;
            return ex.isHandle() ? "" : ex.getErrorMsg(defaultMsg);
        }
        return defaultMsg;
    }

    /**
     * 处理Result增加数据变换
     */
    public static <R, T> Observable.Transformer<R, T> handleResult() {
        // Reporting is on by default, so failures reach ExceptionCenter and the custom handlers.
        return handleResult(true);
    }

    public static <R, T> Observable.Transformer<R, T> handleResult(boolean reportError) {
        // Each response is checked and replaced by an Observable of its data. The ApiException
        // thrown by assertSuccess is caught and turned into an onError, so it ends the stream
        // instead of escaping the lambda.
        return observable -> observable
                .flatMap((Func1<R, Observable<T>>) r -> {
                    try {
                        return handleResponse(r, reportError);
                    } catch (ApiException e) {
                        return Observable.error(e);
                    }
                })
                .onErrorResumeNext((Func1<Throwable, Observable<T>>) Observable::error)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as handleException(true), so failures are reported.
     */
    public static <R> Observable.Transformer<R, R> handleException() {
        return handleException(true);
    }

    /**
     * 只处理异常，返回原实体
     */
    public static <R> Observable.Transformer<R, R> handleException(boolean reportError) {
        // Unlike handleResult, the response that passed the check is emitted unchanged. Any
        // Exception from assertSuccess becomes onError, including the RuntimeException for an
        // unknown response type.
        return observable ->
                observable.flatMap((Func1<R, Observable<R>>) result -> {
                    try {
                        assertSuccess(result, reportError);
                        return Observable.just(result);
                    } catch (Exception e) {
                        return Observable.error(e);
                    }
                }).onErrorResumeNext((Func1<Throwable, Observable<R>>) Observable::error)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Array order sets the order of exceptionHandlers, and therefore the order in which handlers
     * run when several share one error code.
     */
    private static final Class[] REGISTERED_EXCEPTION_HANDLERS = {
        AccountDisableException.class,
        DeviceUnbindException.class,
        KickedOutException.class,
        LoginInvalidException.class,
        PermissionDeniedException.class,
        PoiCheckException.class,
        PointControlNotEnoughException.class,
        PosNotLoginException.class,
        VersionCheckHighException.class,
        VersionCheckLowException.class,
        DeviceLogoutException.class,
        PosDiskFullException.class,

    };

    /**
     * Filled once in the static initializer and only read afterwards, by
     * handleCustomBusinessException.
     */
    private final static List<BaseExceptionHandler> exceptionHandlers;

    static {
        exceptionHandlers = new ArrayList<>();

        // Each class is built through its public no-argument constructor. getConstructor only
        // finds public ones, so a class without one throws, is logged and is skipped. An instance
        // that is not a BaseExceptionHandler is dropped without a log, so the list can be shorter
        // than the array.
        for (Class exceptionHandlerClass : REGISTERED_EXCEPTION_HANDLERS) {
            Object handler = null;
            try {
                Constructor constructor = exceptionHandlerClass.getConstructor();
                constructor.setAccessible(true);
                handler = constructor.newInstance();
                if (handler instanceof BaseExceptionHandler) {
                    exceptionHandlers.add((BaseExceptionHandler) handler);
                }
            } catch (Exception e) {
                Log.e(RxErrorTransformer.TAG, "failed to create instance of " + exceptionHandlerClass, e);
            }
        }
    }

    /**
     * The success check runs now, while building the payload is deferred until createData's
     * Observable is subscribed.
     */
    private static <R, T> Observable<T> handleResponse(R result, boolean reportError) throws ApiException {
        assertSuccess(result, reportError);
        return createData(result);
    }

    private static <R> void assertSuccess(R result, boolean reportError) throws ApiException {
        // A null response fails with NullResponseException before any type check.
        if (result == null) {
            throw new NullResponseException("Response is null");
        }

        if (result instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) result;
            if (apiResponse.isSuccessful()) {
                return;
            }
            ApiException apiEx = ApiException.builder(apiResponse);
            // Reporting order is ExceptionCenter first, then the custom handlers, which may flag
            // the exception as handled. The exception is thrown whether or not it was reported.
            if (reportError) {
                ExceptionCenter.handleException(apiEx);
                handleCustomBusinessException(apiEx);
            }
            throw apiEx;
        } else if (result instanceof RestThriftResponse) {
            RestThriftResponse response = (RestThriftResponse) result;
            // Thrift status code 0 means success. Any other code, such as 1, builds an
            // ApiException from the status object and fails the same way as an unsuccessful
            // ApiResponse.
            if (response.getStatus().getCode() == 0) {
                return;
            }
            ApiException apiEx = ApiException.builder(response.getStatus());
            if (reportError) {
                ExceptionCenter.handleException(apiEx);
                handleCustomBusinessException(apiEx);
            }
            throw apiEx;
        } else {
            // Response types other than the two supported ones always fail, even if they would
            // carry data.
            throw new RuntimeException("Response data type error, not json, not thrift");
        }
    }

    /**
     * There is no break, so every handler whose code equals the error code runs. Each one
     * overwrites errorType, sets the handled flag and runs its runnable synchronously on the
     * thread that delivered the response.
     */
    private static void handleCustomBusinessException(ApiException ex) {
        for (BaseExceptionHandler exceptionHandler : exceptionHandlers) {
            if (ex.getErrorCode() == exceptionHandler.code()) {
                //处理自定义异常
                ex.errorType(exceptionHandler.errorType());
                ex.setHandle(true);
                exceptionHandler.runnable(ex).run();
            }
        }
    }

    private static <R, T> Observable<T> createData(R result) {
        // The body runs once per subscription, not when createData is called.
        return Observable.create(subscriber -> {
            try {
                Object data = null;
                if (result instanceof ApiResponse) {
                    ApiResponse homeResult = (ApiResponse) result;
                    data = homeResult.getData();
                }

                if (result instanceof RestThriftResponse) {
                    RestThriftResponse result1 = (RestThriftResponse) result;
                    data = result1.getData();
                }
                //noinspection unchecked
                subscriber.onNext((T) data);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
                subscriber.onCompleted();
            }
        });
    }

}

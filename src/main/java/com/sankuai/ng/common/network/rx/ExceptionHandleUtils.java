/*
 * Maps any Throwable to an ApiException, checking cases in order. An ApiException is returned as
 * it is, and an HttpException becomes NETWORK with its HTTP status code. A socket timeout, socket
 * error or unknown host, thrown directly or as the immediate cause, becomes NETWORK built from the
 * throwable. Everything else becomes BUSINESS.
 */
package com.sankuai.ng.common.network.rx;

import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.retrofit2.exception.HttpException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class ExceptionHandleUtils {

    private ExceptionHandleUtils() {
        //工具类隐藏构造器
    }

    /**
     * 最外层异常归类 所有异常都变成ApiException
     *
     * @param throwable top层异常
     * @return 归类后的ApiException
     */
    public static ApiException transformerException(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        } else if (throwable instanceof HttpException) {
            //与服务通信异常
            return ApiException.builder()
                    .errorType(ErrorType.NETWORK)
                    .errorCode(((HttpException) throwable).code());
        } else if (throwable instanceof SocketTimeoutException
                || throwable instanceof SocketException
                || throwable instanceof UnknownHostException) {
            // SocketTimeoutException extends InterruptedIOException, not SocketException, so it
            // needs its own check.
            return ApiException.builder(throwable).errorType(ErrorType.NETWORK);
        } else if (throwable.getCause() != null && (throwable.getCause() instanceof SocketTimeoutException
                || throwable.getCause() instanceof SocketException || throwable.getCause() instanceof UnknownHostException)) {
            // Only one level of cause is examined. An IOException wrapping an UnknownHostException
            // becomes NETWORK, but the same host error nested two levels deep falls through to
            // BUSINESS.
            return ApiException.builder(throwable).errorType(ErrorType.NETWORK);
        } else {
            return ApiException.builder(throwable).errorType(ErrorType.BUSINESS);
        }
    }
}

/*
 * Handler for code 7004, classed LOGIN_INVALID. Rather than posting an event itself, its runnable
 * is a reference to the static GlobalApiExceptionRxBusHandler.postKickedOut, which runs each time
 * the Runnable runs, and the ApiException is not used.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.GlobalApiExceptionRxBusHandler;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;

public class KickedOutException extends BaseExceptionHandler {

    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return GlobalApiExceptionRxBusHandler::postKickedOut;
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.LOGIN_INVALID;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.ACCOUNT_IS_KICK;
    }
}

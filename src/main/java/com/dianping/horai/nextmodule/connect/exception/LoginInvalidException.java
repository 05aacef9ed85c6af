/*
 * Handler for code 401. Its runnable posts a LoginInvalidEvent on RxBus whose message says the
 * login has expired and asks the user to log in again, and the error is classed LOGIN_INVALID.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.LoginInvalidEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

public class LoginInvalidException extends BaseExceptionHandler {
    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return () -> RxBus.getInstance().post(new LoginInvalidEvent("登录已失效，请重新登录"));
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.LOGIN_INVALID;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.LOGIN_INVALID;
    }
}

/*
 * Handler for business code 14401. Its runnable posts a LoginInvalidEvent on RxBus saying the
 * account has been disabled, and the error is classed LOGIN_INVALID.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.LoginInvalidEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

/**
 * 商户账户不可用
 **/
public class AccountDisableException extends BaseExceptionHandler {
    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        // Nothing is posted when runnable() is called; the event goes out only when the returned
        // Runnable is run.
        return () -> RxBus.getInstance().post(new LoginInvalidEvent("您的账户已被停用"));
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.LOGIN_INVALID;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.ACCOUNT_DISABLE;
    }
}

/*
 * Handler for code 7007. Its runnable posts a LoginInvalidEvent saying the main cashier has logged
 * out and must log in again before use continues, and the error is classed LOGIN_INVALID.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.LoginInvalidEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

public class PosNotLoginException extends BaseExceptionHandler {
    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return () -> RxBus.getInstance().post(new LoginInvalidEvent("主收银已退出登录，请登录后继续使用"));
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.LOGIN_INVALID;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.POS_NOT_LOGIN;
    }
}

/*
 * Handler for code 7008. Its runnable posts a LoginInvalidEvent saying the store information is
 * wrong and asking to check that the main cashier is bound to the right store. The error is
 * classed LOGIN_INVALID, the same as an expired session.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.LoginInvalidEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

public class PoiCheckException extends BaseExceptionHandler {
    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return () -> {
            RxBus.getInstance().post(new LoginInvalidEvent("门店信息有误，请检查主收银绑定门店是否正确"));
        };
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.LOGIN_INVALID;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.POI_CHECK_ERROR;
    }
}

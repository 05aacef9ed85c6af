/*
 * Handler for code 607. Its runnable posts a DowngradeEvent on RxBus, and the error is classed
 * BUSINESS. It pairs with the 606 handler, which posts an UpgradeEvent instead, and the
 * ApiException is not used.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.DowngradeEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

/**
 * 版本过高通知
 **/
public class VersionCheckHighException extends BaseExceptionHandler {

    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return () -> RxBus.getInstance().post(new DowngradeEvent());
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.BUSINESS;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.VERSION_CHECK_HIGH;
    }
}

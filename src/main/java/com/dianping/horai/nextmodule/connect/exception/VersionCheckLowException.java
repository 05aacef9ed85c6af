/*
 * Handler for code 606. Its runnable posts an UpgradeEvent on RxBus, and the error is classed
 * BUSINESS. It pairs with the 607 handler, which posts a DowngradeEvent instead, and the
 * ApiException is not used.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.UpgradeEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

/**
 * 版本过低通知
 **/
public class VersionCheckLowException extends BaseExceptionHandler {

    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return () -> RxBus.getInstance().post(new UpgradeEvent());
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.BUSINESS;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.VERSION_CHECK_LOW;
    }
}

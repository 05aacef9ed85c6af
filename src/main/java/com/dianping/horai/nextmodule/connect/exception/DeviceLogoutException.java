/*
 * Handler for code 7020. Its runnable posts a DevicePointUnbindEvent of type PUSH_LOG_OUT_ONLY on
 * RxBus, and the error is classed LOGIN_INVALID. It differs from the 7019 handler only in that
 * event type, which there is PUSH_LOG_OUT_AND_UNBIND.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.DevicePointUnbindEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

public class DeviceLogoutException extends BaseExceptionHandler {

    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return () -> RxBus.getInstance().post(new DevicePointUnbindEvent(DevicePointUnbindEvent.Type.PUSH_LOG_OUT_ONLY));
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.LOGIN_INVALID;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.DEVICE_LOGOUT;
    }
}

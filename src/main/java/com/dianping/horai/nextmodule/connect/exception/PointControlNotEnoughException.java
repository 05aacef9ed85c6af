/*
 * Handler for code 12002. Its runnable posts a DevicePointUnbindEvent of type CODE_TRY_LOGIN on
 * RxBus, and the error is classed LOGIN_INVALID.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.DevicePointUnbindEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

public class PointControlNotEnoughException extends BaseExceptionHandler {

    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        // getErrorMsg() is read only when the Runnable runs, so each failure's own server text is
        // carried in the event.
        return () -> RxBus.getInstance().post(new DevicePointUnbindEvent(DevicePointUnbindEvent.Type.CODE_TRY_LOGIN, apiException.getErrorMsg()));
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.LOGIN_INVALID;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.POINT_CONTROL_NOT_ENOUGH;
    }
}

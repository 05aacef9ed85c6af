/*
 * Handler for code 402. Its runnable posts a new PermissionEvent on RxBus. It is the only handler
 * here whose errorType is PERMISSION_DENIED rather than LOGIN_INVALID or BUSINESS.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.PermissionEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

public class PermissionDeniedException extends BaseExceptionHandler {

    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return () -> RxBus.getInstance().post(new PermissionEvent());
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.PERMISSION_DENIED;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.PERMISSION_DENIED;
    }
}

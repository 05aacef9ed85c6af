/*
 * Handler for code 608. Its runnable posts a DiskFullEvent on RxBus. Like the two version-check
 * handlers, it is classed BUSINESS rather than LOGIN_INVALID, and the ApiException is not used.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.dianping.horai.nextmodule.connect.action.DiskFullEvent;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;
import com.sankuai.ng.rxbus.RxBus;

/**
 * 磁盘空间不足
 **/
public class PosDiskFullException extends BaseExceptionHandler {

    @NonNull
    @Override
    public Runnable runnable(ApiException apiException) {
        return () -> RxBus.getInstance().post(new DiskFullEvent());
    }

    @NonNull
    @Override
    public ErrorType errorType() {
        return ErrorType.BUSINESS;
    }

    @Override
    public int code() {
        return BusinessExceptionCode.POS_DISK_FULL;
    }
}

/*
 * Contract for one business error handler: code() gives the server error code it matches,
 * errorType() its category, and runnable() the action built from the failing ApiException.
 */
package com.dianping.horai.nextmodule.connect.exception;

import android.support.annotation.NonNull;

import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.exception.ErrorType;

public abstract class BaseExceptionHandler {

    @NonNull
    public abstract Runnable runnable(ApiException apiException);

    @NonNull
    public abstract ErrorType errorType();

    public abstract int code();

}

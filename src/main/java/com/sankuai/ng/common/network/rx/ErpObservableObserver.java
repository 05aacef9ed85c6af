/*
 * Observer base that turns every error into an ApiException for the abstract onError. Completion
 * does nothing by default.
 */
package com.sankuai.ng.common.network.rx;

import com.sankuai.ng.common.network.exception.ApiException;

import io.reactivex.Observer;

public abstract class ErpObservableObserver<T> implements Observer<T> {

    @Override
    public void onError(Throwable throwable) {
        onError(ExceptionHandleUtils.transformerException(throwable));
    }

    @Override
    public void onComplete() {

    }

    public abstract void onError(ApiException ex);
}

/*
 * Flowable subscriber base that turns every error into an ApiException before calling the abstract
 * onError. Completion is ignored unless a subclass overrides onComplete.
 */
package com.sankuai.ng.common.network.rx;

import com.sankuai.ng.common.network.exception.ApiException;

import io.reactivex.FlowableSubscriber;

/**
 * ApiException包装Subscriber
 *
 * @param <T>
 */
public abstract class ErpFlowableSubscriber<T> implements FlowableSubscriber<T> {

    @Override
    public void onError(Throwable throwable) {
        onError(ExceptionHandleUtils.transformerException(throwable));
    }

    @Override
    public void onComplete() {

    }

    public abstract void onError(ApiException ex);
}

package com.meituan.epassport.base.rx;

import com.meituan.epassport.base.utils.LogUtils;

import rx.Subscriber;

/**
 * Subscriber whose users write only onNext, and onError where they handle the failure; an
 * unhandled error is logged.
 */
public abstract class AbstractSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.error("AbstractSubscriber", e);
    }
}

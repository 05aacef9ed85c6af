/*
 * Wraps a subscriber so items arriving after onCompleted are dropped, and exceptions thrown by the
 * wrapped onNext are logged. In debug builds those exceptions are printed and rethrown; otherwise
 * they go through Exceptions.throwOrReport.
 */
package com.meituan.epassport.base.rx;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.utils.LogUtils;

import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.observers.SafeSubscriber;

public class SelfSafeSubscriber<T> extends SafeSubscriber<T> {

    private final Subscriber<? super T> actual;
    /**
     * Set only after super.onCompleted returns; onNext checks it before forwarding.
     */
    private boolean done;

    public SelfSafeSubscriber(Subscriber<? super T> actual) {
        super(actual);
        this.actual = actual;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        this.done = true;
    }


    @Override
    public void onNext(T t) {
        // This override calls the wrapped subscriber directly instead of SafeSubscriber's own
        // onNext.
        try {
            if (!done) {
                actual.onNext(t);
            }
        } catch (Throwable e) {
            LogUtils.error("SelfSafeSubscriber", e);
            if(EPassportSdkManager.isDebug()){
                e.printStackTrace();
                throw e;
            }
            Exceptions.throwOrReport(e, this);
        }
    }

}

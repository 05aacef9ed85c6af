/*
 * Gives retryWhen a function that maps each upstream error either to a timer or to an error. The
 * timer's single emission makes RxJava resubscribe after the delay, and the error ends the stream.
 */
package com.sankuai.ng.component.devicesdk.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For retryWhen: resubscribes up to maxRetryCount times, retryDelayMillis apart, then lets the
 * last error through.
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {
    private final int maxRetryCount;
    private final long retryDelayMillis;
    /**
     * Counts the errors across every apply this instance serves and is never reset, so one
     * instance allows maxRetryCount retries in total.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetryCount, long retryDelayMillis) {
        this.maxRetryCount = maxRetryCount;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                // With maxRetryCount 3 the first three errors each schedule a retry and the fourth
                // is passed on; a value of 0 or less passes the first error straight through.
                if (++retryCount <= maxRetryCount) {
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}

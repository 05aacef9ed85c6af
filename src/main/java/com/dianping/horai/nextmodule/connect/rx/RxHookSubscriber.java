/*
 * Adapts up to three optional RxJava callbacks into a Subscriber. Each event goes to its callback
 * when one was given and is otherwise dropped, except errors, which are logged at warning level.
 */
package com.dianping.horai.nextmodule.connect.rx;

import android.util.Log;

import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * A subscriber made of the callbacks given to RxHook; a missing callback does nothing, and an
 * error without onError is logged instead of being thrown.
 */
public class RxHookSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "RxHookSubscriber";

    private final Action1<? super T> onNext;
    private final Action1<Throwable> onError;
    private final Action0 onCompleted;

    public RxHookSubscriber(Action1<? super T> onNext, Action1<Throwable> onError, Action0 onCompleted) {
        this.onNext = onNext;
        this.onError = onError;
        this.onCompleted = onCompleted;
    }

    /**
     * The shorter constructors pass null for the callbacks they leave out, so the no-argument form
     * ignores every item and completion and only logs errors.
     */
    public RxHookSubscriber(Action1<? super T> onNext, Action1<Throwable> onError) {
        this(onNext, onError, null);
    }

    public RxHookSubscriber(Action1<? super T> onNext) {
        this(onNext, null, null);
    }

    public RxHookSubscriber() {
        this(null, null, null);
    }

    @Override
    public void onNext(T t) {
        if (onNext != null) {
            onNext.call(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (onError != null) {
            onError.call(e);
        } else {
            // Logging here keeps an error with no handler from vanishing silently, but the error
            // is not rethrown.
            Log.w(TAG, "unhandled error", e);
        }
    }

    @Override
    public void onCompleted() {
        if (onCompleted != null) {
            onCompleted.call();
        }
    }
}

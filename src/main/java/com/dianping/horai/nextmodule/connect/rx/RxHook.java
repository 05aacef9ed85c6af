/*
 * Static factories that build an RxHookSubscriber from up to three callbacks (onNext, onError and
 * onCompleted); each overload passes on only the callbacks it receives. The private constructor
 * keeps the class from being instantiated.
 */
package com.dianping.horai.nextmodule.connect.rx;

import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * rx钩子观察者
 */
public final class RxHook {

    private RxHook() {
    }

    public static <T> Subscriber<T> hook(final Action1<? super T> onNext, final Action1<Throwable> onError, Action0 onCompleted) {
        return new RxHookSubscriber<>(onNext, onError, onCompleted);
    }

    public static <T> Subscriber<T> hook(final Action1<? super T> onNext, final Action1<Throwable> onError) {
        return new RxHookSubscriber<>(onNext, onError);
    }

    public static <T> Subscriber<T> hook(final Action1<? super T> onNext) {
        return new RxHookSubscriber<>(onNext);
    }

    public static <T> Subscriber<T> hook() {
        return new RxHookSubscriber<>();
    }
}

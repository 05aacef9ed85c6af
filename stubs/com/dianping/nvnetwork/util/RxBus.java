// Stand-in for the Dianping network library (com.dianping.nvnetwork.util): an in-process event bus on RxJava 1.
package com.dianping.nvnetwork.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /** Events posted from now on that are of the given type. */
    public <T> Observable<T> toObserverable(Class<T> type) {
        return bus.ofType(type);
    }
}

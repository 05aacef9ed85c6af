// Stand-in for the Sankuai NG rxbus library's RxBus: an in-memory event bus on an RxJava 2 subject.
package com.sankuai.ng.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /** Hands the event to every current subscriber of its type. */
    public void post(IRxEvent event) {
        if (event != null) {
            mBus.onNext(event);
        }
    }

    /** Events of the given type posted from now on. */
    public <T extends IRxEvent> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}

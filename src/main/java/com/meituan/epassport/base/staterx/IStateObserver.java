package com.meituan.epassport.base.staterx;

/**
 * Follows the state of an IStateObservable: once on subscribing, then on each change.
 */
public interface IStateObserver {

    void onSubscribe(State state);

    void onStateChanged(State state);
}

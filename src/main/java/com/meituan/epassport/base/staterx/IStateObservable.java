package com.meituan.epassport.base.staterx;

/**
 * Something whose state (enabled or not) an observer follows.
 */
public interface IStateObservable {

    State getState();

    void subscribe(IStateObserver observer);
}

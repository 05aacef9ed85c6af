/*
 * Routes onSubscribe to onStateChanged, so subclasses handle the initial state and later changes
 * in one method.
 */
package com.meituan.epassport.base.staterx;

public abstract class AbstractStateObserver implements IStateObserver {

    @Override
    public void onSubscribe(State state) {
        onStateChanged(state);
    }

    @Override
    abstract public void onStateChanged(State state);

}

/*
 * Mirrors the state onto a view's enabled flag, enabling it only for ENABLED, both for the initial
 * state and for every later change.
 */
package com.meituan.epassport.base.staterx;

import android.support.annotation.NonNull;
import android.view.View;

public class CommonViewObserver implements IStateObserver {

    private final View view;

    public CommonViewObserver(@NonNull View view) {
        this.view = view;
    }

    @Override
    public void onSubscribe(State state) {
        view.setEnabled(state == State.ENABLED);
    }

    @Override
    public void onStateChanged(State state) {
        view.setEnabled(state == State.ENABLED);
    }
}

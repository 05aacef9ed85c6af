/*
 * Adapts a CheckBox into a state source: ENABLED when checked, DISABLED otherwise. Each check
 * change goes to the one observer last passed to subscribe, and that observer also receives the
 * current state immediately.
 */
package com.meituan.epassport.base.staterx;

import android.widget.CheckBox;

public class CheckBoxObservable implements IStateObservable {

    private final CheckBox checkBox;

    private IStateObserver observer;

    public CheckBoxObservable(CheckBox checkBox) {
        this.checkBox = checkBox;
        initListener();
    }

    private void initListener() {
        // setOnCheckedChangeListener replaces any listener already set on the box.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (observer != null) {
                observer.onStateChanged(isChecked ? State.ENABLED : State.DISABLED);
            }
        });
    }

    @Override
    public State getState() {
        return checkBox.isChecked() ? State.ENABLED : State.DISABLED;
    }

    @Override
    public void subscribe(IStateObserver observer) {
        this.observer = observer;
        observer.onStateChanged(getState());
    }
}

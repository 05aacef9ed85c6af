/*
 * Combines several state sources into one state: DISABLED if any source is DISABLED, ENABLED
 * otherwise. subscribe attaches one internal observer to every source, so a change in any source
 * recomputes the combined state and pushes it to the single real observer. Sources must be
 * appended before subscribe, because only the sources present at that moment are watched.
 */
package com.meituan.epassport.base.staterx;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportSdkManager;

import java.util.ArrayList;
import java.util.List;

public class AssembleStateObservable implements IStateObservable {

    private final List<IStateObservable> observables;

    /**
     * Stays false until the first subscribe completes. Each source pushes its current state during
     * its own subscribe call, and this flag stops notifyStateChanged from reaching a null
     * realObserver at that point.
     */
    private boolean isInit;

    private IStateObserver realObserver;

    public AssembleStateObservable() {
        this(3);
    }

    public AssembleStateObservable(int capacity) {
        observables = new ArrayList<>(capacity);
    }

    public AssembleStateObservable appendObservable(Object observable) {

        if (observable instanceof IStateObservable) {
            observables.add((IStateObservable) observable);
        } else if (observable instanceof CheckBox) {
            observables.add(new CheckBoxObservable((CheckBox) observable));
        } else if (observable instanceof TextView) {
            observables.add(new TextViewObservable((TextView) observable));
        } else if (EPassportSdkManager.isDebug()) {
            throw new IllegalArgumentException("only instance of IStateObservable, CheckBox or TextView are" +
                    " supported here, current instance is " + observable.getClass());
        }
        return this;

    }

    public AssembleStateObservable appendTextView(TextView textView) {
        observables.add(new TextViewObservable(textView));
        return this;
    }

    public AssembleStateObservable appendCheckBox(CheckBox checkBox) {
        observables.add(new CheckBoxObservable(checkBox));
        return this;
    }

    @Override
    public State getState() {
        // 调试模式下，当没有可观察的对象时，会抛出异常
        if (observables.size() == 0 && EPassportSdkManager.isDebug()) {
            throw new IllegalStateException("no observables are registered");
        }
        // For example, an empty text view plus a checked box gives DISABLED. With no sources in a
        // non-debug build, the loop does not run and the result is ENABLED.
        for (IStateObservable observable : observables) {
            if (observable.getState() == State.DISABLED) {
                return State.DISABLED;
            }
        }
        return State.ENABLED;
    }

    // 用组合状态控制 View 的 enabled 状态
    public void subscribe(View view) {
        subscribe(new CommonViewObserver(view));
    }

    @Override
    public void subscribe(IStateObserver observer) {
        if (observables.size() == 0 && EPassportSdkManager.isDebug()) {
            throw new IllegalStateException("no observables are registered");
        }
        AssembleStateObserver stateObserver = new AssembleStateObserver();
        for (IStateObservable subject : observables) {
            // 原来的观察者被替换
            // 通过自定义的观察者，实现二次通知
            subject.subscribe(stateObserver);
        }
        this.realObserver = observer; // 只保留最后的观察者
        this.realObserver.onSubscribe(getState());
        this.isInit = true;
    }

    private void notifyStateChanged() {
        if (isInit) {
            realObserver.onStateChanged(getState());
        }
    }

    private class AssembleStateObserver implements IStateObserver {
        @Override
        public void onSubscribe(State state) {}

        @Override
        public void onStateChanged(State state) {
            notifyStateChanged();
        }
    }
}

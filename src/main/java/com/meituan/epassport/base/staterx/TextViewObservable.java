/*
 * Adapts a TextView into a state source: ENABLED when its text is non-empty, DISABLED when empty.
 * A text watcher added in the constructor pushes the recomputed state after each edit to the
 * observer last passed to subscribe, and that observer also gets the current state immediately.
 */
package com.meituan.epassport.base.staterx;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

public class TextViewObservable implements IStateObservable {

    private final TextView textView;

    private IStateObserver observer;

    public TextViewObservable(TextView textView) {
        this.textView = textView;
        initListener();
    }

    private void initListener() {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (observer != null) {
                    // TextUtils.isEmpty only checks for zero length, so text made of a single
                    // space counts as ENABLED.
                    observer.onStateChanged(TextUtils.isEmpty(s) ? State.DISABLED : State.ENABLED);
                }
            }
        });
    }

    @Override
    public State getState() {
        return TextUtils.isEmpty(textView.getText()) ? State.DISABLED : State.ENABLED;
    }

    @Override
    public void subscribe(IStateObserver observer) {
        this.observer = observer;
        observer.onStateChanged(getState());
    }
}

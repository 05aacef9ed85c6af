/*
 * Text input that empties itself when its right-side icon is clicked, and lets callers observe the
 * text after every change through a one-method callback.
 */
package com.dianping.horai.login.epaasport.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class InputClearText extends BasicInputText {

    public interface InputWatcher {
        void onChanged(Editable editable);
    }

    public InputClearText(Context context) {
        super(context);
    }

    public InputClearText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputClearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onRightBitmapClick() {
        // Skipping an already empty field avoids a setText call, and with it the change
        // notifications sent to every registered watcher.
        if (!TextUtils.isEmpty(getText())) {
            this.setText(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAction();
    }

    private void initAction() {

    }

    /**
     * Each call adds one more listener. The watcher is called after every edit, including clears,
     * and must not be null or afterTextChanged throws.
     */
    public void addTextChangeWatcher(final InputWatcher watcher) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                watcher.onChanged(s);
            }
        });
    }
}

/*
 * Input field built on BasicInputText whose right icon clears the text, with a helper that
 * forwards each finished text change to a one-method watcher.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class InputClearText extends BasicInputText {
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
        // An empty field is left alone, so no change notification is raised for it; setText(null)
        // leaves the field empty.
        if (!TextUtils.isEmpty(getText())) {
            setText(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAction();
    }

    public interface InputWatcher {
        void onChanged(Editable s);
    }

    public void addTextChangeWatcher(InputWatcher watcher) {
        // Each call registers another TextWatcher, so a watcher added twice is called twice; only
        // afterTextChanged is forwarded.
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

    private void initAction() {
    }
}

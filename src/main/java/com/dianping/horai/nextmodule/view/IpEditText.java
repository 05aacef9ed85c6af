/*
 * A single numeric entry field for one segment of a dotted address, reporting navigation through
 * its Callback. A typed dot, or text of three or more characters, requests the next field.
 * Emptying the field, or pressing delete when it is already empty, asks to go back. The done
 * action or Enter submits, and each non-empty change is passed on as text.
 */
package com.dianping.horai.nextmodule.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

public class IpEditText extends AppCompatEditText {

    private Callback callback;

    public interface Callback {
        void onInputBack();
        void onInputNext();
        void onInputSubmit();
        void onInputHide();
        void onInputChar(CharSequence text);
    }

    public IpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Long-press is turned off, and the key listener accepts only digits and '.'.
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        addTextChangedListener(new TextWatcher() {
            // Text length before the current change, used to detect a change that empties the
            // field.
            private int lastLen;
            // True only while the watcher's own setText is removing a dot, so that emptying the
            // field that way is not reported as going back.
            private boolean dropDot;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLen = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // A typed '.' is removed and, after digits, moves on to the next field. setText runs
                // this watcher again with the shortened text, so onInputChar fires before onInputNext.
                if (length > 0 && s.charAt(length - 1) == '.') {
                    dropDot = true;
                    IpEditText.this.setText(s.subSequence(0, s.length() - 1));
                    dropDot = false;
                    if(callback != null && length > 1) { callback.onInputNext(); }
                    return;
                }
                // Every change that leaves three or more characters requests the next field, and
                // onInputChar then follows with the same text; typing "192" fires onInputNext on
                // the third digit.
                if(length >= 3) {
                    char lastC = s.charAt(length - 1);
                    if(callback != null) {
                        callback.onInputNext();
                    }
                    if(lastC == '.') {
                        IpEditText.this.setText(s.subSequence(0, s.length() - 1));
                        return;
                    }
                }
                if(length > 0) {
                    if(callback != null) { callback.onInputChar(s); }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the last remaining digit reports going back, but a lone typed dot
                // erased by the watcher does not. For example, typing '.' into an empty field
                // gives length 1, then setText(""), then a nested change to length 0 while dropDot
                // is true. Because length > 1 also fails, no onInputNext fires either.
                if(!dropDot && lastLen > 0 && s.length() == 0) {
                    if(callback != null) { callback.onInputBack(); }
                }
            }
        });
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((v, actionId, event) -> {
            // Handles both the done action and the Enter key by reporting a submit, and consumes
            // the event.
            if(actionId == EditorInfo.IME_ACTION_DONE || (event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if(callback != null) { callback.onInputSubmit(); }
                return true;
            }
            return false;
        });
        setOnKeyListener((view, keyCode, keyEvent) -> {
            // Delete on an already empty field also reports going back, since the text watcher
            // sees no change then; returning false lets the key keep its default handling.
            if(keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN && getText().length() == 0) {
                if(callback != null) { callback.onInputBack(); }
            }
            return false;
        });
        setOnFocusChangeListener((v, hasFocus) -> {
            int len = getText().length();
            // Gaining focus puts the cursor after the existing text.
            if(hasFocus && len > 0) {
                setSelection(len);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    /**
     * Every callback call checks for null, so events are dropped once the callback is removed.
     */
    public void removeCallback() {
        this.callback = null;
    }
}

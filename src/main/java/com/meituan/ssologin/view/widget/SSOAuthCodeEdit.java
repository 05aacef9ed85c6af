/*
 * EditText whose input connection turns soft-keyboard deletions into DEL key presses.
 * onCreateInputConnection wraps the framework's connection in XMTextInputConnection. The wrapper
 * passes committed and composing text through unchanged. Each deleteSurroundingText call is
 * replaced by a KEYCODE_DEL key-down event dispatched to this view, so key listeners see a
 * backspace even from keyboards that delete through the connection.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class SSOAuthCodeEdit extends EditText {

    public SSOAuthCodeEdit(Context context) {
        super(context);
    }

    public SSOAuthCodeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSOAuthCodeEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        return new XMTextInputConnection(super.onCreateInputConnection(outAttrs),
                this);
    }

    private static class XMTextInputConnection extends InputConnectionWrapper {
        SSOAuthCodeEdit mEST;

        public XMTextInputConnection(InputConnection target,
                                     SSOAuthCodeEdit est) {
            // The true argument marks the wrapper as mutable.
            super(target, true);
            mEST = est;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean finishComposingText() {

            return super.finishComposingText();
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // The lengths are ignored: each call produces exactly one DEL key-down and no matching
            // key-up. The method then returns true to report the request as handled.
            mEST.dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return true;
        }
    }
}

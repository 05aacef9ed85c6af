package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The password input of the older epassport screens and layouts: the same widget as
 * com.meituan.epassport.base.ui.PasswordInputText.
 */
public class PasswordInputText extends com.meituan.epassport.base.ui.PasswordInputText {
    public PasswordInputText(Context context) {
        super(context);
    }

    public PasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

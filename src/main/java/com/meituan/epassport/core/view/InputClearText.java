package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clearable input of the older epassport screens and layouts: the same widget as
 * com.meituan.epassport.base.ui.InputClearText.
 */
public class InputClearText extends com.meituan.epassport.base.ui.InputClearText {
    public InputClearText(Context context) {
        super(context);
    }

    public InputClearText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputClearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

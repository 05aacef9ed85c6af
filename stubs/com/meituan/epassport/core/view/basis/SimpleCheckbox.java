// Stand-in for the older EPassport SDK's check box (SimpleCheckbox): a plain check box.
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SimpleCheckbox extends CheckBox {

    public SimpleCheckbox(Context context) {
        super(context);
    }

    public SimpleCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

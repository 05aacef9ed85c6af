// Stand-in for the older EPassport SDK's check box (PassportCheckBox): a plain check box.
package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class PassportCheckBox extends CheckBox {

    public PassportCheckBox(Context context) {
        super(context);
    }

    public PassportCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassportCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

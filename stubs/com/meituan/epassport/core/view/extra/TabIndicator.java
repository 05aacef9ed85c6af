// Stand-in for the older EPassport SDK's tab indicator: the same widget as the newer SDK's com.meituan.epassport.base.ui.TabIndicator.
package com.meituan.epassport.core.view.extra;

import android.content.Context;
import android.util.AttributeSet;

public class TabIndicator extends com.meituan.epassport.base.ui.TabIndicator {

    public TabIndicator(Context context) {
        super(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for the older EPassport SDK's action bar: the newer SDK's action bar (the two share layouts) whose left image is a back arrow with the given click action.
package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SimpleActionBar extends com.meituan.epassport.base.ui.SimpleActionBar {

    public SimpleActionBar(Context context) {
        super(context);
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the back arrow with that click action; null hides it. */
    public void setLeftImage(@Nullable View.OnClickListener listener) {
        if (listener == null) {
            setLeftViewDrawable(null);
            setLeftClickListener(null);
            return;
        }
        showLeftImage();
        setLeftClickListener(listener);
    }
}

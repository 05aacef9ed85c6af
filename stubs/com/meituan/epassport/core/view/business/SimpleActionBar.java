// Stand-in for the older EPassport SDK's action bar: a tool bar whose left image is a back arrow with the given click action.
package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

public class SimpleActionBar extends Toolbar {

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
            setNavigationIcon(null);
            setNavigationOnClickListener(null);
            return;
        }
        setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        setNavigationOnClickListener(listener);
    }
}

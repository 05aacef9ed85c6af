/*
 * An action bar that takes its background, title color and right-view color from the current theme
 * when constructed. showLeftImage adds a back button that finishes the hosting activity.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.ViewUtils;

public class SimpleActionBar extends PassportActionBar {
    public SimpleActionBar(Context context) {
        super(context);
        init();
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the PassportActionBar constructor has finished, so these theme colors are the
     * last ones applied during construction.
     */
    private void init() {
        setBarBackground(BizThemeManager.THEME.getToolbarBackgroundColor());
        setTitleColor(BizThemeManager.THEME.getToolbarTitleColor());
        setRightViewColor(BizThemeManager.THEME.getThemeColor());
    }

    /**
     * 设置左侧图标
     */
    public void showLeftImage() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), BizThemeManager.THEME.getBackButtonDrawableResId());
        // Uses the theme's back icon and falls back to the library's default back drawable when
        // getDrawable returns null.
        setLeftViewDrawable(drawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.epassport_back) : drawable);
        setLeftClickListener(view -> {
            // The click does nothing unless the view can be traced to a FragmentActivity.
            FragmentActivity activity = ViewUtils.getActivityFromView(view);
            if (activity == null) {
                return;
            }
            activity.finish();
        });
    }
}

/*
 * Activity base that builds its screen in code: a vertical LinearLayout holding an optional
 * Toolbar, with a centred title and a text at the end, and below it the subclass layout filling
 * the remaining height. Subclasses call initContentView first. Each toolbar setter checks its view
 * for null, so with the toolbar off, or before initContentView, the setters do nothing.
 */
package com.meituan.epassport.base;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Activity of the account screens: an optional tool bar with a centred title, a back button and a
 * text on the right, above the screen's own layout.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * All three stay null unless initContentView ran with showToolbar true.
     */
    private Toolbar toolbar;
    private TextView titleView;
    private TextView rightView;

    protected void initContentView(@LayoutRes int layoutId, boolean showToolbar) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (showToolbar) {
            toolbar = new Toolbar(this);
            // Clears the Toolbar's own title so that only titleView shows text.
            toolbar.setTitle("");
            titleView = new TextView(this);
            Toolbar.LayoutParams titleParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            toolbar.addView(titleView, titleParams);
            rightView = new TextView(this);
            Toolbar.LayoutParams rightParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
            toolbar.addView(rightView, rightParams);
            root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Inflated against root to get matching layout params but not attached, so it can be added
        // with height 0 and weight 1 and take all the height left under the toolbar.
        View content = LayoutInflater.from(this).inflate(layoutId, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * Only sets the click action to onBackPressed; the icon comes from setBackButtonImage.
     */
    protected void showBackButton() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    protected void setBackButtonImage(@DrawableRes int resId) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(resId);
        }
    }

    protected void setToolbarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setToolbarTitle(@StringRes int resId) {
        setToolbarTitle(getString(resId));
    }

    /**
     * Size is given in sp, so it scales with the user's font size setting.
     */
    protected void setToolbarTitleSize(int sp) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    protected void setRightViewTextSize(int sp) {
        if (rightView != null) {
            rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through ContextCompat.
     */
    protected void setRightViewTextColor(@ColorRes int colorRes) {
        if (rightView != null) {
            rightView.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }
}

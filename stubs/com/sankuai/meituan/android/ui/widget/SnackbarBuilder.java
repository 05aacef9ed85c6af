// Stand-in for the Meituan UI widget SnackbarBuilder: a styled support-design Snackbar
// (duration -2 indefinite, -1 short, 0 long).
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SnackbarBuilder {
    private final Snackbar snackbar;
    private int backgroundColor = 0xCD111111;
    private int radius;
    private int type;

    public SnackbarBuilder(View view, CharSequence text, int duration) {
        snackbar = Snackbar.make(view, text, duration);
    }

    public SnackbarBuilder(Activity activity, CharSequence text, int duration) {
        this(activity.findViewById(android.R.id.content), text, duration);
    }

    public SnackbarBuilder(Dialog dialog, CharSequence text, int duration) {
        this(dialog.getWindow().getDecorView(), text, duration);
    }

    /** Puts a view (an icon) above the text. */
    public SnackbarBuilder addTopView(View topView) {
        View content = ((ViewGroup) snackbar.getView()).getChildAt(0);
        if (content instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) content;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            layout.addView(topView, 0);
        }
        return this;
    }

    public SnackbarBuilder setGravity(int gravity) {
        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            snackbar.getView().setLayoutParams(params);
        }
        return this;
    }

    public SnackbarBuilder margins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            snackbar.getView().setLayoutParams(params);
        }
        return this;
    }

    public SnackbarBuilder setRadius(int radius) {
        this.radius = radius;
        applyBackground();
        return this;
    }

    public SnackbarBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        applyBackground();
        return this;
    }

    /** Display type, applied in show(): 1 success (green), 2 warning (orange), others the default colour. */
    public SnackbarBuilder showType(int type) {
        this.type = type;
        return this;
    }

    private void applyBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(radius);
        snackbar.getView().setBackground(background);
    }

    public void show() {
        if (type == 1 || type == 2) {
            setBackgroundColor(type == 1 ? 0xCD2DB35F : 0xCDFF8C00);
        }
        snackbar.show();
    }

    public void dismiss() {
        snackbar.dismiss();
    }
}

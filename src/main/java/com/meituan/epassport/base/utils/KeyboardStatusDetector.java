/*
 * Detects whether the soft keyboard is showing by comparing, on every global layout pass of a
 * registered view, the root view height with the visible window frame. Each registered view
 * reports through the one shared listener field, so the listener gets a flag on every layout pass,
 * not only on changes.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 键盘状态监听
 */
public class KeyboardStatusDetector {

    /**
     * In dp; multiplied by screen density before comparing with the pixel height gap.
     */
    private static final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;

    private KeyboardVisibilityListener mVisibilityListener;

    public KeyboardStatusDetector registerFragment(Fragment f) {
        return registerView(f.getView());
    }

    public KeyboardStatusDetector registerActivity(Activity a) {
        return registerView(a.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public KeyboardStatusDetector registerView(final View v) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            v.getWindowVisibleDisplayFrame(r);

            DisplayMetrics dm = v.getResources().getDisplayMetrics();
            // Worked example: root 1920 px and visible frame 1200 px give 720; at density 3 the
            // threshold is 384 px, so the keyboard counts as visible.
            int heightDiff = v.getRootView().getHeight() - (r.bottom - r.top);
            boolean isVisible = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;

            if (null != mVisibilityListener) {
                mVisibilityListener.onVisibilityChanged(isVisible);
            }
        });
        return this;
    }

    public KeyboardStatusDetector setmVisibilityListener(KeyboardVisibilityListener listener) {
        this.mVisibilityListener = listener;
        return this;
    }

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

}

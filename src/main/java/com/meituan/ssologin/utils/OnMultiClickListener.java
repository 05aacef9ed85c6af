/*
 * Debounces clicks: onClick forwards to onMultiClick only when at least a second has passed since
 * the last forwarded click.
 */
package com.meituan.ssologin.utils;

import android.view.View;

/**
 * A click listener that ignores repeated clicks within MIN_CLICK_DELAY_TIME ms.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    protected abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click always passes, and it advances only on
        // forwarded clicks: clicks at t, t+0.6 s and t+1.1 s forward the first and third.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}

/*
 * Lifecycle base for the new login controllers: subclasses implement create, pause and destroy,
 * while attach and stop do nothing and the layout id defaults to zero.
 */
package com.dianping.horai.login.epaasport;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

/**
 * newEP BasicViewController
 */
public abstract class HoraiNewBasicViewController {
    public void onAttach(ViewGroup root) {
        // 无需处理
    }

    public abstract void onCreate();

    public abstract void onPause();

    public abstract void onDestroy();

    public void onStop() {
        // 无需处理
    }

    @LayoutRes
    protected int resLayoutId() {
        return 0;
    }
}

package com.meituan.android.yoda.callbacks;

import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;

/** A host page that tells its verification fragments about its lifecycle. */
public interface IActivityLifecycleController {
    void add(IActivityLifecycleCallback callback);

    void remove(IActivityLifecycleCallback callback);
}

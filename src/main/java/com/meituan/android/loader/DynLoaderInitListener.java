package com.meituan.android.loader;

/** Told when the loader is ready to answer about libraries. */
public interface DynLoaderInitListener {
    void onInitFinish();
}

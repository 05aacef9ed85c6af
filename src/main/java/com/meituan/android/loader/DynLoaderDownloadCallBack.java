package com.meituan.android.loader;

/** Result of fetching dynamic libraries. */
public interface DynLoaderDownloadCallBack {
    void onDynDownloadSuccess();

    void onDynDownloadFailure();
}

package com.meituan.shadowsong.mss;

/** Told how an upload to the storage service ended. */
public interface MssCompletedCallback {
    void onSuccess();

    void onFailure();
}

// Stand-in for the Yoda SDK's no-value event callback.
package com.meituan.android.yoda.interfaces;

public interface IEventCallback {
    void onEvent();
}

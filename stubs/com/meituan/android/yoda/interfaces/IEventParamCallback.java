// Stand-in for the Yoda SDK's one-value event callback.
package com.meituan.android.yoda.interfaces;

public interface IEventParamCallback<T> {
    void onEvent(T param);
}

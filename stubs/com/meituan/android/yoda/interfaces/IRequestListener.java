// Stand-in for the Yoda SDK's answer of one verification server request.
package com.meituan.android.yoda.interfaces;

import com.meituan.android.yoda.retrofit.Error;

public interface IRequestListener<T> {
    void onSuccess(String requestCode, T result);

    void onError(String requestCode, Error error);
}

// Stand-in for EPassport's common-parameters interceptor: adds no SDK parameters (no sign-in service is reached); logs the request and passes it on.
package com.meituan.epassport.base.network.interceptor;

import android.util.Log;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class EPassportParamsInterceptor implements Interceptor {
    private static final String TAG = "EPassportParams";

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, request.method() + " " + request.url());
        return chain.proceed(request);
    }
}

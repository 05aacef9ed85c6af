// Stand-in for MTGuard's request-signing Retrofit interceptor: passes each request on unsigned and logs it.
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.util.Log;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class MtRetrofitInterceptor implements Interceptor {
    private static final String TAG = "MtRetrofitInterceptor";

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "not signed: " + request.method() + " " + request.url());
        return chain.proceed(request);
    }
}

// Stand-in for the MTGuard request-signing interceptor (OkHttp 2): passes the request on unsigned.
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkCandyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}

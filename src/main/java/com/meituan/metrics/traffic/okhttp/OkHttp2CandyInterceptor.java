/*
 * Routes okhttp2 requests: when PrivacyUtil is open and an mtgsig header is present,
 * OkCandyInterceptor handles the request; otherwise the chain proceeds unchanged.
 */
package com.meituan.metrics.traffic.okhttp;

import android.support.annotation.Keep;

import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.OkCandyInterceptor;
import com.meituan.privacy.PrivacyUtil;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

@Keep
public class OkHttp2CandyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (PrivacyUtil.isOpen() &&
                request.header("mtgsig") != null) {
            // The whole chain is passed on, so OkCandyInterceptor decides how the request
            // continues.
            return new OkCandyInterceptor().intercept(chain);
        }
        return chain.proceed(request);
    }

}

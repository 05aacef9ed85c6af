/*
 * Sends requests to a mock host when mocking is enabled. If `MockConfig` is on and its host is
 * non-empty, the request is rebuilt with the host prefixed to its URL before the chain continues.
 * Otherwise the request passes through unchanged.
 */
package com.sankuai.meituan.retrofit2;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

class MockInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();

        RawResponse response;
        if (MockConfig.isMockOn() && !TextUtils.isEmpty(MockConfig.getHost())) {
            // This is plain string concatenation. The host is placed in front of the entire
            // original URL, scheme included, so it must be a prefix the mock server can parse.
            Request requestNew = request.newBuilder().url(MockConfig.getHost() + request.url()).build();
            response = chain.proceed(requestNew);
        } else {
            response = chain.proceed(request);
        }
        return response;
    }
}

/*
 * Tags every outgoing request with a fresh random UUID in the "Monitor-TraceId" header, so each
 * call can be traced on its own, then passes that copy down the chain.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.UUID;

/**
 * @description < 透传接口唯一标识 >
 */
public class ConnectTraceIdInterceptor implements Interceptor {
    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("Monitor-TraceId", UUID.randomUUID().toString());
        try {
            return chain.proceed(builder.build());
        } catch (SecurityException e) {
            throw new IOException(e.getMessage());
        }
    }
}

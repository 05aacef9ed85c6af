/*
 * Adds two query parameters to each request before sending it: a token, which is the provider's
 * current time in seconds, and a sign. For a JSON POST or PUT body, the sign covers the body text
 * followed by the token. For any other request, it covers the encoded query string, which already
 * contains the token.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.retrofit2.HttpUrl;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @description 签名拦截器
 */
public class LsSignInterceptor extends BaseSignInterceptor {
    //token参数key
    private static final String KEY_TOKEN = "token";
    //sign 参数key
    private static final String KEY_SIGN = "sign";

    public LsSignInterceptor(IConfigProvider iConfigProvider) {
        super(iConfigProvider);
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder builder = HttpUrl.parse(chain.request().url()).newBuilder();
        // Milliseconds are divided down to whole seconds, e.g. 1700000123456 gives "1700000123".
        String token = String.valueOf(mProvider.getCurrentTime() / 1000L);
        builder.addQueryParameter(KEY_TOKEN, token);
        String sign;
        // 是否有JSON格式body
        if (isJsonBody(request)) {
            // The body is written into an in-memory buffer and decoded with the platform default
            // charset to get the text that is signed.
            Request copyRequest = request.newBuilder().build();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyRequest.body().writeTo(out);
            String body = out.toString();
            sign = signature(body + token, getKey());
        } else {
            // The token is added before the query is signed, so the signed query includes token
            // and any original parameters.
            sign = signature(builder.build().encodedQuery(), getKey());
        }
        // Sign is added last, so it is never part of its own signed input.
        builder.addQueryParameter(KEY_SIGN, sign);
        Request newRequest = chain.request().newBuilder().url(builder.build().toString()).build();
        try {
            return chain.proceed(newRequest);
        } catch (SecurityException e) {
            throw new IOException(e.getMessage());
        }
    }
}

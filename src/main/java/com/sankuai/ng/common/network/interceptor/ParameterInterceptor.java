/*
 * Rewrites each request URL so it carries the provider's common parameters, which are read again
 * on every request, then continues the chain.
 */
package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.retrofit2.HttpUrl;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Adds the provider's common parameters to every request URL as query parameters.
 */
public class ParameterInterceptor implements Interceptor {
    private final IConfigProvider provider;

    public ParameterInterceptor(IConfigProvider provider) {
        this.provider = provider;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> params = provider.getParams();
        HttpUrl url = HttpUrl.parse(request.url());
        // With nothing to add, or a URL that HttpUrl cannot parse, the request goes on unchanged
        // instead of failing.
        if (params == null || params.isEmpty() || url == null) {
            return chain.proceed(request);
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with an empty key or a null value are skipped; an empty-string value is
            // still added.
            if (!StringUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The rebuilt URL replaces the original in a copy of the request, which is what the rest
        // of the chain sees.
        return chain.proceed(request.newBuilder().url(builder.build().toString()).build());
    }
}

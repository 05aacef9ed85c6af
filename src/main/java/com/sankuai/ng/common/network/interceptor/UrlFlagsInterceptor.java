package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * Marks every request with the business line it comes from (e.g. "cashier"), in the "urlFlags"
 * header, so the server side can tell the callers apart.
 */
public class UrlFlagsInterceptor implements Interceptor {
    private final String flags;

    public UrlFlagsInterceptor(String flags) {
        this.flags = flags;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (StringUtils.isEmpty(flags)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().addHeader("urlFlags", flags).build());
    }
}

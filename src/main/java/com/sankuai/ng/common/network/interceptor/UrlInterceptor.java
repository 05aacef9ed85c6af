package com.sankuai.ng.common.network.interceptor;

import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.URI;

/**
 * Points each request at the provider's current host: the scheme, host and port of the request
 * URL are replaced by those of provider.getHost(), so a host changed after the Retrofit was built
 * (environment switch, new local server address) takes effect.
 */
public class UrlInterceptor implements Interceptor {
    private final IConfigProvider provider;

    public UrlInterceptor(IConfigProvider provider) {
        this.provider = provider;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = provider.getHost();
        if (StringUtils.isEmpty(host)) {
            return chain.proceed(request);
        }
        try {
            URI old = URI.create(request.url());
            URI base = URI.create(host);
            URI target = new URI(base.getScheme(), old.getUserInfo(), base.getHost(), base.getPort(),
                    old.getPath(), old.getQuery(), old.getFragment());
            return chain.proceed(request.newBuilder().url(target.toString()).build());
        } catch (Exception e) {
            return chain.proceed(request);
        }
    }
}

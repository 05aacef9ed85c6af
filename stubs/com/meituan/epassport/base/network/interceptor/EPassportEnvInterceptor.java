// Stand-in for EPassport's environment interceptor: points requests for an EPassport host at the scheme and host of the current EPassportEnv.
package com.meituan.epassport.base.network.interceptor;

import android.net.Uri;

import com.meituan.epassport.base.network.EPassportEnv;
import com.meituan.epassport.base.network.EnvInfoHelper;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.Arrays;

public class EPassportEnvInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Uri uri = Uri.parse(request.url());
        EPassportEnv env = EPassportEnv.INSTANCE;
        if (uri.getHost() != null && Arrays.asList(EnvInfoHelper.hostArr).contains(uri.getHost())
                && env.getHost() != null && env.getScheme() != null) {
            String url = uri.buildUpon().scheme(env.getScheme()).encodedAuthority(env.getHost()).build().toString();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}

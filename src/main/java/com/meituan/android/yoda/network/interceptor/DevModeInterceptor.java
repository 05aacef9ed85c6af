/*
 * Retrofit interceptor that redirects requests according to test-environment forward rules. The
 * constructor registers DevOnekeySwitchTestEnv's rule-change listener for the given context. Each
 * request whose URL yields a non-empty rule URL is rebuilt with that URL before chain.proceed; any
 * other request proceeds unchanged.
 */
package com.meituan.android.yoda.network.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.switchtestenv.DevOnekeySwitchTestEnv;

import java.io.IOException;

public class DevModeInterceptor implements Interceptor {

    public Context mContext;

    public DevModeInterceptor(Context context) {
        mContext = context;
        DevOnekeySwitchTestEnv.initForwardRulesChangeListener(mContext);
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request != null) {
            String oldUrl = request.url();
            String ruleUrl = DevOnekeySwitchTestEnv.getRuleUrl(mContext, oldUrl);
            if (!TextUtils.isEmpty(ruleUrl)) {
                request = request.newBuilder().url(ruleUrl).build();
            }
        }
        return chain.proceed(request);
    }
}

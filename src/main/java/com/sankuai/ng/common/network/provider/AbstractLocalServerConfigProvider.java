/*
 * Configuration base for a local server. It keeps the RxJava2 adapter and a plain OkHttp3 call
 * factory. The call factory and the default interceptor chain are final, so subclasses can change
 * only the other hooks, such as headers, params, debug and time. The chain runs URL rewriting,
 * then signing, then monitoring, and each interceptor is given this provider.
 */
package com.sankuai.ng.common.network.provider;

import com.sankuai.ng.common.network.HttpBuilder;
import com.sankuai.ng.common.network.interceptor.AndroidLsMonitorInterceptor;
import com.sankuai.ng.common.network.interceptor.LsSignInterceptor;
import com.sankuai.ng.common.network.interceptor.UrlInterceptor;
import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.sankuai.ng.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.ng.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地服务配置类
 */
public abstract class AbstractLocalServerConfigProvider extends AbstractConfigProvider {

    @Override
    public List<CallAdapter.Factory> getCallAdapterFactoryList() {
        return Arrays.asList(
                RxJava2CallAdapterFactory.create()
        );
    }

    @Override
    public final RawCall.Factory getCallFactory() {
        return OkHttp3CallFactory.create(HttpBuilder.createOkHttp3());
    }

    /**
     * url 转换拦截器
     * 签名拦截器
     * 监控
     */
    @Override
    public final List<Interceptor> getDefaultInterceptors() {
        // A new mutable list is built on each call, and the interceptors run in the order they are
        // added.
        List<Interceptor> interceptors = new ArrayList<>();

        // url转换
        interceptors.add(new UrlInterceptor(this));

        //签名拦截器
        interceptors.add(new LsSignInterceptor(this));

        //监控
        interceptors.add(new AndroidLsMonitorInterceptor(this));

        return interceptors;
    }

    @Override
    public boolean isUseShark() {
        // The plain OkHttp3 call factory above never reads this flag.
        return false;
    }

}

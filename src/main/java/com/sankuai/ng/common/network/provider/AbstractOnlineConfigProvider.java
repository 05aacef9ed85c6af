/*
 * Configuration base for online services; calls go through a factory that combines OkHttp3 with an
 * NV network service. getCallFactory builds a new NV service carrying a monitoring interceptor. It
 * sets NV use from isUseShark, which is false unless a subclass overrides it. The default
 * interceptor chain is final: URL rewriting is added only when isDebug is true, and the Mt
 * monitoring interceptor is always added last. The NV service and the Mt interceptor both read the
 * application context from ApplicationHelper when they are built.
 */
package com.sankuai.ng.common.network.provider;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.ng.common.network.HttpBuilder;
import com.sankuai.ng.common.network.interceptor.MtRetrofitInterceptor;
import com.sankuai.ng.common.network.interceptor.NVMonitorInterceptor;
import com.sankuai.ng.common.network.interceptor.UrlInterceptor;
import com.sankuai.ng.common.utils.ApplicationHelper;
import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.sankuai.ng.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.ng.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 线上服务配置类
 * 使用nvnetwork
 */
public abstract class AbstractOnlineConfigProvider extends AbstractConfigProvider {
    @Override
    public List<CallAdapter.Factory> getCallAdapterFactoryList() {
        return Arrays.asList(
                RxJava2CallAdapterFactory.create()
        );
    }

    @Override
    public RawCall.Factory getCallFactory() {
        Ok3NvCallFactory callFactory = Ok3NvCallFactory.create(HttpBuilder.createOkHttp3(), createNvNetWork());
        // The flag is read once, here, so a later change to isUseShark does not affect a factory
        // that has already been built.
        callFactory.setUseNVNetwork(isUseShark());
        return callFactory;
    }

    /**
     * 如果是debug环境，使用url拦截器
     */
    @Override
    public final List<Interceptor> getDefaultInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        // In debug the chain is UrlInterceptor, then MtRetrofitInterceptor; otherwise it holds
        // only the Mt interceptor.
        if (isDebug()) {
            // url转换
            interceptors.add(new UrlInterceptor(this));
        }
        //接入mt监控
        interceptors.add(new MtRetrofitInterceptor(ApplicationHelper.getContext()));
        return interceptors;
    }

    /**
     * Each call builds a new service with NVMonitorInterceptor attached.
     */
    private NVNetworkService createNvNetWork() {
        //监控
        return new NVDefaultNetworkService.Builder(ApplicationHelper.getContext())
                .addInterceptor(new NVMonitorInterceptor())
                .build();
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

}

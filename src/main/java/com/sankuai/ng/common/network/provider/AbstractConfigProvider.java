/*
 * Default provider that subclasses extend and override only where they need to. It supplies an
 * RxJava2 call adapter and an OkHttp3 call factory built around the client from HttpBuilder. It
 * also returns empty header and parameter maps, empty interceptor lists, 0 for the current time,
 * and false for both the shark and debug flags.
 */
package com.sankuai.ng.common.network.provider;

import com.sankuai.ng.common.network.HttpBuilder;
import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.sankuai.ng.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.ng.retrofit2.raw.RawCall;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractConfigProvider implements IConfigProvider {

    @Override
    public List<CallAdapter.Factory> getCallAdapterFactoryList() {
        // Arrays.asList returns a fixed-size list, so callers cannot add factories to it.
        return Arrays.asList(
                RxJava2CallAdapterFactory.create()
        );
    }

    @Override
    public RawCall.Factory getCallFactory() {
        // A new factory is created on each call, wrapping whatever client
        // HttpBuilder.createOkHttp3 returns.
        return OkHttp3CallFactory.create(HttpBuilder.createOkHttp3());
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // A new mutable map is returned on every call, so an override can call super and add
        // entries without touching other callers' maps.
        return new HashMap<>();
    }

    @Override
    public HashMap<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public List<Interceptor> getCustomInterceptors() {
        // Collections.emptyList cannot be modified, so an override that wants interceptors must
        // return its own list.
        return Collections.emptyList();
    }

    @Override
    public List<Interceptor> getDefaultInterceptors() {
        return Collections.emptyList();
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

    @Override
    public boolean isUseShark() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

}

/*
 * Creates service implementations from a single Retrofit instance that it builds from the given
 * config provider on first use.
 */
package com.sankuai.ng.common.network;

import com.sankuai.ng.retrofit2.Retrofit;

/**
 * 缺省的网络框架
 *
 */
public class DefaultNetworkFactory implements INetworkFactory {
    private IConfigProvider mProvider;

    /**
     * Volatile so that a Retrofit assigned by one thread is visible to other threads.
     */
    private volatile Retrofit mRetrofit;

    public DefaultNetworkFactory(IConfigProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("provider == null");
        }
        mProvider = provider;
    }

    @Override
    public <T> T getService(Class<T> service) {
        // The Retrofit is built on the first getService call and then reused for every later
        // service.
        if (mRetrofit == null) {
            mRetrofit = HttpBuilder.createRetrofit(mProvider);
        }
        return mRetrofit.create(service);
    }
}

/*
 * Base configuration for network clients that talk to a local server: no fixed host, an OkHttp3
 * transport, RxJava adapters, and default interceptors for URL handling and request signing.
 * Subclasses can supply the host and add custom interceptors. Every request gets short-keyed
 * identity headers plus deviceId and poiId query parameters, all read from NextBaseInfoProvider on
 * each call.
 */
package com.dianping.horai.nextmodule.connect;

import android.text.TextUtils;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.nextmodule.NextBaseInfoProvider;
import com.sankuai.ng.common.network.HttpBuilder;
import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.common.network.interceptor.LsSignInterceptor;
import com.sankuai.ng.common.network.interceptor.UrlInterceptor;
import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.ng.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.sankuai.ng.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.ng.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @类描述：IConfigProvider的基础实现类
 */
public abstract class BaseLocalServerProvider implements IConfigProvider {

    private static final String QUERY_DEVICE_ID = "deviceId";
    private static final String QUERY_POI_ID = "poiId";


    @Override
    public boolean isUseShark() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return CommonUtilsKt.isDebug();
    }

    @Override
    public long getCurrentTime() {
        return CommonUtilsKt.currentTimeMillis();
    }

    @Override
    public String getHost() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    @Override
    public List<CallAdapter.Factory> getCallAdapterFactoryList() {
        List<CallAdapter.Factory> factoryList = new ArrayList<>();
        factoryList.add(RxJava2CallAdapterFactory.create());
        factoryList.add(RxJavaCallAdapterFactory.create());
        return factoryList;
    }

    @Override
    public RawCall.Factory getCallFactory() {
        // Each call wraps whatever HttpBuilder.createOkHttp3 returns in a new call factory.
        return OkHttp3CallFactory.create(HttpBuilder.createOkHttp3());
    }

    @Override
    public List<Interceptor> getCustomInterceptors() {
        return new ArrayList<>();
    }

    @Override
    public List<Interceptor> getDefaultInterceptors() {
        List<Interceptor> defaultInterceptors = new ArrayList<>();
        // Both interceptors receive this provider, so a subclass's overrides of the host, headers
        // or params reach them as well.
        defaultInterceptors.add(new UrlInterceptor(this));
        defaultInterceptors.add(new LsSignInterceptor(this));
        return defaultInterceptors;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The keys are short codes: p is the poi id, a the account id, d the device id, dt the
        // device type, v the version code, u the union id and ma the MAC address. The poi id is
        // "0" when no account info is loaded.
        headers.put("p", String.valueOf(NextBaseInfoProvider.getInstance().getPoiId()));
        headers.put("a", String.valueOf(NextBaseInfoProvider.getInstance().getId()));
        headers.put("d", String.valueOf(NextBaseInfoProvider.getInstance().getDeviceId()));
        headers.put("dt", String.valueOf(NextBaseInfoProvider.getInstance().getDeviceType()));
        headers.put("v", String.valueOf(NextBaseInfoProvider.getInstance().getVersionCode()));
        headers.put("appCode", String.valueOf(NextBaseInfoProvider.getInstance().getAppCode()));
        headers.put("cv", String.valueOf(NextBaseInfoProvider.getInstance().getConfigVersion()));
        headers.put("u", String.valueOf(NextBaseInfoProvider.getInstance().getUnionId()));
        // mock is always "false" and mockToken is always empty, while loginToken is added only
        // when the token is non-empty.
        headers.put("mock", String.valueOf(false));
        if (!TextUtils.isEmpty(NextBaseInfoProvider.getInstance().getToken())) {
            headers.put("loginToken", String.valueOf(NextBaseInfoProvider.getInstance().getToken()));
        }
        headers.put("mockToken", "");
        // The MAC address is served from NextBaseInfoProvider's cache once a non-empty value has
        // been found.
        headers.put("ma", String.valueOf(NextBaseInfoProvider.getInstance().getMacAddr()));
        return headers;
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // Neither value can be null. The device id is the decimal string of DeviceSdkConfig's int
        // id, and the poi id falls back to "0".
        params.put(QUERY_DEVICE_ID, NextBaseInfoProvider.getInstance().getDeviceId());
        params.put(QUERY_POI_ID, NextBaseInfoProvider.getInstance().getPoiId());
        return params;
    }
}

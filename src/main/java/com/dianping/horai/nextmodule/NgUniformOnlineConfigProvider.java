/*
 * Supplies the configuration for the "rmsAPI" network client: a host chosen by the network debug
 * switch, RxJava call adapters, identity headers rebuilt from NextBaseInfoProvider on each call,
 * and two extra interceptors. The monitor interceptor receives this provider, so its report host
 * follows the same isDebug() value that picks the API host.
 */
package com.dianping.horai.nextmodule;

import android.os.Build;
import android.text.TextUtils;

import com.dianping.edmobile.base.debug.DebugManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.sankuai.ng.common.network.interceptor.UrlFlagsInterceptor;
import com.sankuai.ng.common.network.provider.AbstractOnlineConfigProvider;
import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.ng.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @类描述：初始化rmsAPI网络时使用该类
 */
public class NgUniformOnlineConfigProvider extends AbstractOnlineConfigProvider {

    @Override
    public List<CallAdapter.Factory> getCallAdapterFactoryList() {
        // Lists both the RxJava 2 and RxJava 1 adapters, so service methods may return either
        // version's types. The list order decides which factory is consulted first.
        List<CallAdapter.Factory> factoryList = new ArrayList<>();
        factoryList.add(RxJava2CallAdapterFactory.create());
        factoryList.add(RxJavaCallAdapterFactory.create());
        return factoryList;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Each call rebuilds the map from current account state, so a token obtained after login
        // appears the next time headers are requested.
        headers.put("appCode", String.valueOf(NextBaseInfoProvider.getInstance().getAppCode()));
        headers.put("versionName", String.valueOf(NextBaseInfoProvider.getInstance().getVersionName()));
        headers.put("versionCode", String.valueOf(NextBaseInfoProvider.getInstance().getVersionCode()));
        headers.put("model", String.valueOf(Build.MODEL));
        headers.put("channel", "jenkins");
        headers.put("brand", String.valueOf(Build.BRAND));
        headers.put("cityId", "");
        headers.put("unionId", String.valueOf(NextBaseInfoProvider.getInstance().getUnionId()));
        headers.put("deviceId", String.valueOf(NextBaseInfoProvider.getInstance().getDeviceId()));
        // getMerchantNo falls back to "0" and is never empty, so merchantNo is always sent. Only
        // loginToken is left out, when the token is empty or null.
        if (!TextUtils.isEmpty(NextBaseInfoProvider.getInstance().getMerchantNo())) {
            headers.put("merchantNo", String.valueOf(NextBaseInfoProvider.getInstance().getMerchantNo()));
        }
        if (!TextUtils.isEmpty(NextBaseInfoProvider.getInstance().getToken())) {
            headers.put("loginToken", String.valueOf(NextBaseInfoProvider.getInstance().getToken()));
        }
        return headers;
    }

    @Override
    public HashMap<String, String> getParams() {
        return new HashMap<String, String>();
    }

    @Override
    public List<Interceptor> getCustomInterceptors() {
        List<Interceptor> result = new ArrayList<>();
        result.add(new UrlFlagsInterceptor("cashier"));
        result.add(new NgOnlineMonitorInterceptor(this));

        return result;
    }

    @Override
    public String getHost() {
        // The debug switch is read on every call, not cached, so the host and the monitor host
        // change together.
        if (isDebug()) {
            return "http://rms-test.example";
        }
        return "https://pos.example";
    }

    @Override
    public boolean isUseShark() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return DebugManager.IS_NET_DEBUG;
    }

    @Override
    public long getCurrentTime() {
        return CommonUtilsKt.currentTimeMillis();
    }
}

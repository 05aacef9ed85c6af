/*
 * Supplies the settings a network factory needs. HttpBuilder reads the call factory, host,
 * call-adapter list and both interceptor lists, and it passes the provider itself to the header
 * and parameter interceptors.
 */
package com.sankuai.ng.common.network;

import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.raw.RawCall;

import java.util.HashMap;
import java.util.List;

/**
 * 网络请求所需要的配置信息
 *
 */
public interface IConfigProvider {
    RawCall.Factory getCallFactory();

    List<CallAdapter.Factory> getCallAdapterFactoryList();

    String getHost();

    HashMap<String, String> getHeaders();

    HashMap<String, String> getParams();

    List<Interceptor> getDefaultInterceptors();

    List<Interceptor> getCustomInterceptors();

    long getCurrentTime();

    boolean isDebug();

    boolean isUseShark();

    /**
     * Implementations that do not override this method return null.
     */
    default java.util.Map<String, Object> getCatExtraData() {
        return null;
    }
}

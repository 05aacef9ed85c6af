/*
 * Declares the health-check request that NetworkManager uses to test whether the network is
 * reachable.
 */
package com.sankuai.ng.common.network;

import com.sankuai.ng.retrofit2.Call;
import com.sankuai.ng.retrofit2.http.GET;

/**
 * NetworkManager.getService uses this key to choose the registered factory for this interface.
 */
@UniqueKey(UrlUniqueKey.KEY_UNIFORM_ONLINE)
public interface NetCheckService {

    /**
     * 网络检测Api
     *
     * @return ApiResponse
     */
    @GET("/api/v1/cashier/health-check")
    Call<ApiResponse> checkNetAliviable();
}

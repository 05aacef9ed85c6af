/*
 * Lazily builds one Retrofit client for the cloud queue requests through HoraiRetrofitRequest,
 * bound to a fixed base URL.
 */
package com.dianping.horai.base.cloud;

import com.dianping.horai.base.net.HoraiRetrofitRequest;
import com.sankuai.meituan.retrofit2.Retrofit;

public class QCloudRetrofitSingleton {
    private static final String BASE_URL = "https://queue.example/";
    /**
     * Null until the first getRetrofit call; after that the same instance is returned.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = HoraiRetrofitRequest.getRetrofitInstance(BASE_URL);
        }
        return retrofit;
    }
}

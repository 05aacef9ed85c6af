/*
 * Fetches swimlane environments from a remote service and converts them into EnvConfig lists. A
 * static initializer registers a network factory under "swimlaneApi", the same key
 * ISwimlaneApiService carries, so NetworkManager.getService can build the service from
 * SwimlaneConfigProvider's settings. getSwimlaneConfig enqueues an asynchronous call and answers
 * through callback.onResult on both the response and failure paths. Each swimlane item becomes one
 * EnvConfig, whose Config entries come from its hosts map.
 */
package com.sankuai.ng.common.env;

import com.google.gson.JsonElement;
import com.sankuai.ng.common.env.bean.EnvConfig;
import com.sankuai.ng.common.env.bean.SwimlaneResult;
import com.sankuai.ng.common.network.DefaultNetworkFactory;
import com.sankuai.ng.common.network.HttpBuilder;
import com.sankuai.ng.common.network.IConfigProvider;
import com.sankuai.ng.common.network.NetworkManager;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.retrofit2.Call;
import com.sankuai.ng.retrofit2.CallAdapter;
import com.sankuai.ng.retrofit2.Callback;
import com.sankuai.ng.retrofit2.Interceptor;
import com.sankuai.ng.retrofit2.Response;
import com.sankuai.ng.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.sankuai.ng.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.ng.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SwimlaneConfigHelper {

    static {
        // Runs once, when the class is first loaded, which happens before any getSwimlaneConfig
        // call can reach getService.
        NetworkManager.addNetworkFactory("swimlaneApi", new DefaultNetworkFactory(new SwimlaneConfigProvider()));
    }

    private SwimlaneConfigHelper() {
    }

    /**
     * 获取泳道地址
     *
     * @param platformType 平台类型
     * @param callback     回调
     */
    public static void getSwimlaneConfig(PlatformType platformType, ISwimlaneConfigCallback callback) {
        // Both arguments are checked eagerly, so bad input throws on the caller's thread rather
        // than inside the asynchronous callback.
        if (platformType == null) {
            throw new IllegalArgumentException("platformType == null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback == null");
        }

        NetworkManager
                .getService(ISwimlaneApiService.class)
                .getEnv(platformType.getName())
                .enqueue(new Callback<SwimlaneResult>() {
                    @Override
                    public void onResponse(Call<SwimlaneResult> call, Response<SwimlaneResult> response) {
                        // Starts empty, so an unsuccessful response, a null body or null data all
                        // produce an empty list rather than null.
                        List<EnvConfig> list = new ArrayList<>();
                        SwimlaneResult swimlaneResult;
                        if (response != null && response.isSuccessful()
                                && (swimlaneResult = response.body()) != null) {
                            List<SwimlaneResult.SwimlaneData> swimlaneDataList = swimlaneResult.data;
                            if (swimlaneDataList != null) {
                                // swimlane list
                                for (SwimlaneResult.SwimlaneData swimlaneData : swimlaneDataList) {
                                    if (swimlaneData == null) {
                                        continue;
                                    }
                                    EnvConfig envConfig = new EnvConfig();
                                    // The entry is added before its fields are filled, so an item
                                    // whose hosts are null still appears, with an empty
                                    // configList.
                                    list.add(envConfig);
                                    envConfig.feature = swimlaneData.feature;
                                    envConfig.author = swimlaneData.author;

                                    // Only the exact string "dev" maps to DEV. Any other value,
                                    // including null, becomes TEST; for example, env "prod" gives
                                    // TEST.
                                    if (StringUtils.equals("dev", swimlaneData.env)) {
                                        envConfig.appEnv = AppEnv.DEV;
                                    } else {
                                        envConfig.appEnv = AppEnv.TEST;
                                    }
                                    envConfig.configList = new ArrayList<>();

                                    if (swimlaneData.hosts == null) {
                                        continue;
                                    }

                                    // hosts
                                    for (Map.Entry<String, JsonElement> entry : swimlaneData.hosts.entrySet()) {
                                        EnvConfig.Config config = new EnvConfig.Config();
                                        envConfig.configList.add(config);
                                        config.uniqueKey = entry.getKey();
                                        config.url = entry.getValue().getAsString();
                                        // Unlike the configs EnvCenter.getEnvConfig builds, which
                                        // leave swimlane empty, these carry the item's swimlane
                                        // name.
                                        config.swimlane = swimlaneData.swimlane;
                                    }
                                }
                            }
                        }
                        callback.onResult(list);
                    }

                    @Override
                    public void onFailure(Call<SwimlaneResult> call, Throwable t) {
                        // Network errors yield an empty list, the same result as an unusable
                        // response, so callers cannot tell the two apart.
                        callback.onResult(Collections.emptyList());
                    }
                });
    }

    /**
     * 读取泳道的提供者的配置
     */
    private static final class SwimlaneConfigProvider implements IConfigProvider {

        @Override
        public List<CallAdapter.Factory> getCallAdapterFactoryList() {
            List<CallAdapter.Factory> factoryList = new ArrayList<>();
            factoryList.add(RxJava2CallAdapterFactory.create());
            return factoryList;
        }

        @Override
        public RawCall.Factory getCallFactory() {
            // Requests go through an OkHttp3 client created by HttpBuilder.createOkHttp3().
            return OkHttp3CallFactory.create(HttpBuilder.createOkHttp3());
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers or query parameters are added to swimlane requests; each call
            // returns a new empty map.
            return new HashMap<>();
        }

        @Override
        public HashMap<String, String> getParams() {
            return new HashMap<>();
        }

        @Override
        public List<Interceptor> getCustomInterceptors() {
            // No custom or default interceptors are installed for this service.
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
        public String getHost() {
            // Base host that the "/get_domain" path of ISwimlaneApiService is resolved against.
            return "http://swimlane-config.example";
        }

        @Override
        public boolean isDebug() {
            // Fixed to false regardless of the debug flag in EnvContext.
            return false;
        }

        @Override
        public boolean isUseShark() {
            return false;
        }
    }
}

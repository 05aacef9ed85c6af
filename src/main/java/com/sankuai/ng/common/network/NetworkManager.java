/*
 * Keeps a registry that maps a string key to a network factory, and caches the service
 * implementations made for each key. getService(Class) reads the key from the interface's
 * UniqueKey annotation, then returns the cached instance or asks the registered factory for one.
 * addNetworkFactory must have registered that key first, or the lookup throws. The
 * networkAvailable methods call the health-check service, either through this registry or through
 * a temporary factory with custom timeouts.
 */
package com.sankuai.ng.common.network;

import com.sankuai.ng.common.env.EnvCenter;
import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.provider.AbstractConfigProvider;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.commonutils.ThreadUtils;
import com.sankuai.ng.retrofit2.Response;
import com.sankuai.ng.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.ng.retrofit2.raw.RawCall;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Description     网络管理类
 *
 */
public final class NetworkManager {

    /**
     * 保存网络工程的map
     */
    private static Map<String, INetworkFactory> sNetworkFactoryMap = new ConcurrentHashMap<>();

    /**
     * 保存service的map
     */
    private static Map<String, Map<Class<?>, Object>> sServiceCache = new ConcurrentHashMap<>();

    private NetworkManager() {
    }

    /**
     * 判断网络是否可达
     *
     * @return 是否正常, true正常, false失败
     * @deprecated 请用 {@link #networkAvailable()}
     */
    @Deprecated
    public static boolean pingUniqueHost() {
        // Simply delegates to networkAvailable().
        return networkAvailable();
    }

    /***
     * 判断网络是否可达；通过访问一个检测API检测网络情况
     *
     * 该方法阻塞，请在非主线程调用
     */
    public static boolean networkAvailable() {
        // Throws before any request is sent when it is called on the main thread, because
        // execute() below blocks.
        if (ThreadUtils.isMainThread(Thread.currentThread().getId())) {
            throw new IllegalThreadStateException("请在非主线程调用网络检测");
        }
        // Goes through the registry, so a factory must already be registered under the
        // annotation's key, or getService throws.
        return networkAvailable(getService(NetCheckService.class));
    }


    /***
     * 判断网络是否可达；通过访问一个检测API检测网络情况
     *
     * @param timeout 超时时间
     * @param timeUnit 超时时间单位
     *
     * 该方法阻塞，请在非主线程调用
     */
    public static boolean networkAvailable(int timeout, TimeUnit timeUnit) {
        if (ThreadUtils.isMainThread(Thread.currentThread().getId())) {
            throw new IllegalThreadStateException("请在非主线程调用网络检测");
        }

        // Builds a temporary factory for this one call. It is neither registered nor cached, so
        // the given timeout applies only to this check.
        INetworkFactory factory  = new DefaultNetworkFactory(new AbstractConfigProvider() {
            @Override
            public RawCall.Factory getCallFactory() {
                // The same timeout is used for connect, read and write; for example, 5 SECONDS
                // limits each phase to 5 s, without retries.
                OkHttpClient okHttpClient = HttpBuilder.createOkHttp3(timeout, timeout, timeout, timeUnit);
                return OkHttp3CallFactory.create(okHttpClient);
            }

            @Override
            public String getHost() {
                // The host is taken from the current environment under the same key that
                // NetCheckService is annotated with.
                return EnvCenter.getInstance().getCurrentEnvConfig().getConfigByKey(UrlUniqueKey.KEY_UNIFORM_ONLINE).url;
            }
        });
        // A new Retrofit is built here on every call, because the factory above is new each time.
        return networkAvailable(factory.getService(NetCheckService.class));
    }

    /**
     * 通过检测服务判断网络是否可达
     */
    private static boolean networkAvailable(NetCheckService service) {
        // With no service there is nothing to check, so this returns false.
        if (service == null) {
            return false;
        }

        try {
            Response<ApiResponse> response = service.checkNetAliviable().execute();
            // The check passes only if the HTTP call succeeds, the body is present, and the body's
            // code is 0; a failure at any step returns false.
            if(!(response.isSuccessful())){ return false; }
            if(response.body() == null) { return false; }
            return response.body().isSuccessful();
        } catch (Exception e) {
            //吞掉异常，统一返回false
            return false;
        }
    }

    /**
     * 添加网络工厂
     *
     * @param uniqueKey      网络工程key
     * @param networkFactory 网络工厂
     */
    public static void addNetworkFactory(String uniqueKey, INetworkFactory networkFactory) {
        // Null and empty keys are rejected before anything is stored.
        if (StringUtils.isEmpty(uniqueKey)) {
            throw new IllegalArgumentException("uniqueKey is null or blank");
        }
        if (networkFactory == null) {
            throw new IllegalArgumentException("factory == null");
        }

        // A key that is already registered keeps its first factory; the second one is only logged
        // and then dropped.
        if (sNetworkFactoryMap.containsKey(uniqueKey)) {
            LogHelper.i("NetworkManager", "uniqueuekey:" + uniqueKey + " registered");
            return;
        }

        sNetworkFactoryMap.put(uniqueKey, networkFactory);
    }

    /**
     * 根据提供的service接口，初始化并返回实现类示例
     *
     * @param serviceClz service接口
     * @return 实现具体
     */
    public static <T> T getService(Class<T> serviceClz) {
        String uniqueKey = null;
        // An interface without the annotation leaves the key null, so the call below throws
        // IllegalArgumentException.
        if (serviceClz.isAnnotationPresent(UniqueKey.class)) {
            uniqueKey = serviceClz.getAnnotation(UniqueKey.class).value();
        }
        return getService(uniqueKey, serviceClz);
    }

    /**
     * 获取给定uniqueKey的网络服务
     *
     * @param serviceClz 基础类型
     * @param <T>        具体类型
     * @return 实现
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(String uniqueKey, Class<T> serviceClz) {
        if (StringUtils.isEmpty(uniqueKey)) {
            throw new IllegalArgumentException("uniqueKey is null or blank");
        }

        if (serviceClz == null) {
            throw new IllegalArgumentException("service == null");
        }

        // Locks on the interface's Class object, so concurrent callers asking for the same
        // interface wait for one another instead of creating it twice.
        synchronized (serviceClz) {
            Map<Class<?>, Object> innerMap = sServiceCache.get(uniqueKey);
            // On the first request for a key there is no cached map yet, so a new one is created
            // and filled.
            if (innerMap == null) {
                innerMap = new HashMap<>();
            } else {
                Object service = innerMap.get(serviceClz);
                if (service != null) {
                    return (T) service;
                }
            }
            INetworkFactory factory = sNetworkFactoryMap.get(uniqueKey);
            // The key must have been registered through addNetworkFactory first.
            if (factory == null) {
                throw new IllegalStateException("networkFactory is null for service : " + serviceClz.getName());
            }
            Object service = factory.getService(serviceClz);
            // A null from the factory is not cached, so the next call asks the factory again.
            if (service != null) {
                innerMap.put(serviceClz, service);
            }
            // The map is stored back under its key even when it was just created, so later lookups
            // find it.
            sServiceCache.put(uniqueKey, innerMap);
            return (T) service;
        }
    }
}

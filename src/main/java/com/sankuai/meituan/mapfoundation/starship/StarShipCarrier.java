/*
 * Keeps one process-wide registry of IStarShip instances, keyed by a string built from how each
 * was requested, and builds each instance once on first request. Both defaultStarShip methods and
 * allocateStarShip share one concurrent map and use double-checked locking on the class monitor,
 * so concurrent first calls create one instance per key. configHttpClient pushes a new config to
 * every registered instance; of the creation paths, only allocateStarShip passes the stored config
 * into new instances.
 */
package com.sankuai.meituan.mapfoundation.starship;

import com.sankuai.meituan.mapfoundation.starship.interceptor.CatInterceptor;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StarShipCarrier {

    /**
     * Prefix for call-factory keys: OKHTTP gives "network_channel_keyokhttp", and a null type uses
     * the bare prefix, which differs from DEFAULT_NETWORK_CHANNEL_KEY.
     */
    static final String NETWORK_CHANNEL_KEY = "network_channel_key";
    static final String DEFAULT_NETWORK_CHANNEL_KEY = "default_network_channel_key";

    static final String GET = "GET";
    static final String POST = "POST";

    /**
     * Read only by allocateStarShip when it creates an instance.
     */
    private static IStarShip.Config starShipConfig;

    private static volatile Map<String, IStarShip> starShipMap = new ConcurrentHashMap<>();

    public enum CallFactoryType {
        DEFAULT_OKHTTP("defaultokhttp"),
        OKHTTP("okhttp"),
        NV_NETWORK("nvnetwork"),
        DEFAULT_NV("defaultnvnetwork"),
        OK_NV("oknv"),
        MAPI("mapi");

        private final String type;

        CallFactoryType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public static IStarShip defaultStarShip() {
        IStarShip starShip = starShipMap.get(DEFAULT_NETWORK_CHANNEL_KEY);
        if (starShip == null) {
            synchronized (StarShipCarrier.class) {
                // The map is checked again under the lock because another thread may have created
                // the instance since the unlocked check.
                starShip = starShipMap.get(DEFAULT_NETWORK_CHANNEL_KEY);
                if (starShip == null) {
                    starShip = new StarShip();
                    starShipMap.put(DEFAULT_NETWORK_CHANNEL_KEY, starShip);
                }
            }
        }
        return starShip;
    }

    public static IStarShip defaultStarShip(CallFactoryType callFactoryType) {
        String keyStr = NETWORK_CHANNEL_KEY;
        if (callFactoryType != null) {
            keyStr = NETWORK_CHANNEL_KEY + callFactoryType.getType();
        }
        IStarShip starShip = starShipMap.get(keyStr);
        if (starShip == null) {
            synchronized (StarShipCarrier.class) {
                starShip = starShipMap.get(keyStr);
                if (starShip == null) {
                    starShip = new StarShip(callFactoryType);
                    starShipMap.put(keyStr, starShip);
                }
            }
        }
        return starShip;
    }

    /**
     * Delegates with no CatInterceptor and, through the next overload, with cache mode on.
     */
    public static IStarShip allocateStarShip(Interceptor... inters) {
        return allocateStarShip(null, inters);
    }

    public static IStarShip allocateStarShip(CatInterceptor catInterceptor, Interceptor... inters) {
        return allocateStarShip(true, catInterceptor, inters);
    }

    /*
     * 根据拦截器的配置来获取对应的StarShip实体，StarShip暂存在一个Map里
     * */
    public static IStarShip allocateStarShip(final boolean isCacheMode, final CatInterceptor catInterceptor, final Interceptor... inters) {
        // The key joins the cache flag and the toString of each interceptor in order, so
        // "key:true;null;" means no interceptors; the same interceptors in a different order get a
        // separate instance.
        StringBuilder builder = new StringBuilder();
        builder.append("key:").append(isCacheMode).append(";");
        builder.append(catInterceptor==null ? "null" : catInterceptor.toString()).append(";");
        if (inters != null) {
            for (Interceptor interceptor : inters) {
                builder.append(interceptor.toString()).append(";");
            }
        }
        String key = builder.toString();

        IStarShip starShip = starShipMap.get(key);
        if (starShip == null) {
            synchronized (StarShipCarrier.class) {
                starShip = starShipMap.get(key);
                if (starShip == null) {
                    starShip = new StarShip(starShipConfig, isCacheMode, catInterceptor, inters);
                    starShipMap.put(key, starShip);
                }
            }
        }
        return starShip;
    }

    public static void configHttpClient(IStarShip.Config newConfig) {
        // Stored before the loop so that instances created from now on also get this config.
        starShipConfig = newConfig;

        if (starShipMap == null || starShipMap.size() == 0) {
            return;
        }

        String id;
        IStarShip starShip;
        // ConcurrentHashMap iteration is weakly consistent, so an instance added while this loop
        // runs may not receive the new config.
        for (Iterator it = starShipMap.keySet().iterator(); it.hasNext(); ) {
            id = (String) it.next();
            starShip = starShipMap.get(id);

            starShip.configHttpClient(newConfig);
        }
    }
}

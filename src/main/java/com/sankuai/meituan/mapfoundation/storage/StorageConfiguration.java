/*
 * Immutable holder of storage settings: a size, arrays of config, data and cache locations, flags
 * allowing data and cache to be cleared, and the two mode constants that
 * Storage.getSharedPreferences compares against.
 */
package com.sankuai.meituan.mapfoundation.storage;

public class StorageConfiguration {
    public static final int MODE_PRIVATE = 1;
    public static final int MODE_MULTI_PROCESS = 2;
    /**
     * final fixes each array reference but not its contents, and the constructor stores the
     * caller's arrays as given.
     */
    public final long size;
    public final String[] config; // 配置文件归属地
    public final String[] data; // 数据文件归属地
    public final boolean enableClearData;
    public final String[] cache; // 缓存数据文件归属地
    public final boolean enableClearCache;

    public StorageConfiguration(long size, String[] config, String[] data, boolean enableClearData, String[] cache, boolean enableClearCache) {
        this.size = size;
        this.config = config;
        this.data = data;
        this.enableClearData = enableClearData;
        this.cache = cache;
        this.enableClearCache = enableClearCache;
    }
}

package com.meituan.epassport.manage.utils.imageloader;

/**
 * The type Constants.
 */
public class Constants {

    /**
     * The constant DEFAULT_DISK_CACHE_MAX_SIZE.
     */
    public static final int DEFAULT_DISK_CACHE_MAX_SIZE = 1024 * 1024 * 250;
    /**
     * The constant DEFAULT_MEMORY_CACHE_MAX_SIZE.
     */
    public static final int DEFAULT_MEMORY_CACHE_MAX_SIZE = 1024 * 1024 * 250;
    /**
     * The constant DEFAULT_DISK_CACHE_DIR.
     */
    public static final String DEFAULT_DISK_CACHE_DIR = "";
}

/*
 * Static access to platform facts, delegated to an IPlatform registered through init. Each query
 * calls checkInit first, which throws a RuntimeException until init has run. The implementation
 * sits in a plain static field, so init must run before the first query, and a later call replaces
 * it.
 */
package com.sankuai.ng.common.utils;

/**
 * 工具方法类
 */
public final class PlatformUtils {

    private static IPlatform platform;

    private PlatformUtils() {

    }


    /**
     * 初始化工具
     *
     * @param iPlatform
     */
    public static void init(IPlatform iPlatform) {
        // Passing null returns the class to the uninitialized state, so later queries throw.
        platform = iPlatform;
    }

    /**
     * 是否支持沉浸式
     *
     * @return 是否支持沉浸式
     */
    public static boolean isSupportImmersive() {
        checkInit();
        return platform.isSupportImmersive();
    }

    /**
     * 检查初始化
     */
    private static void checkInit() {
        if (platform == null) {
            throw new RuntimeException("please invoke PlatformUtils.init before using its method");
        }
    }

    /**
     * 是否是ANDROID环境
     *
     * @return 是否是ANDROID环境
     */
    public static boolean isAndroidEnv() {
        checkInit();
        return platform.isAndroidEnv();
    }

    /**
     * 是否是WINDOWS环境
     *
     * @return 是否是WINDOWS环境
     */
    public static boolean isWindowsEnv() {
        checkInit();
        return platform.isWindowsEnv();
    }

    /**
     * Platform接口
     *
     */
    public interface IPlatform {

        /**
         * 是否设备是否支持沉浸式
         *
         * @return 设备是否支持沉浸式
         */
        boolean isSupportImmersive();

        /**
         * 是否是安卓环境
         *
         * @return 是否是安卓环境
         */
        boolean isAndroidEnv();

        /**
         * 是否是windows环境
         *
         * @return 是否是windows环境
         */
        boolean isWindowsEnv();
    }
}

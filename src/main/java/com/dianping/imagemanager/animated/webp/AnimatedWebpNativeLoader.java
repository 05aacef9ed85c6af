package com.dianping.imagemanager.animated.webp;

/**
 * Loads the native library which provides WebP functionality.
 */
public class AnimatedWebpNativeLoader {
    private static boolean sInitialized = false;

    /**
     * Loads "animated-webp" at most once per process; synchronized so concurrent first calls load
     * it only once.
     */
    public static synchronized void ensure() {
        if (!sInitialized) {
            System.loadLibrary("animated-webp");
            sInitialized = true;
        }
    }
}

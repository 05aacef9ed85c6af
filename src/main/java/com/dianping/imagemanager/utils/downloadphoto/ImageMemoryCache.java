/*
 * Keeps decoded Bitmaps in one process-wide LruCache keyed by string and bounded by total bitmap
 * bytes. init sizes it from the device memory class. Any access before init creates a cache with
 * the 10 MiB default instead. get also drops bitmaps that were recycled after being cached.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（单例）Lru
 *
 */
public class ImageMemoryCache {

    private static final String TAG = "ImageMemoryCache";

    /**
     * 图片内存缓存内部类
     */
    private static class ImageMemoryCacheInnerClass {
        static final ImageMemoryCache INSTANCE = new ImageMemoryCache();
    }

    /**
     * 获取图片内存缓存的单例
     *
     * @return 图片内存缓存
     */
    public static ImageMemoryCache getInstance() {
        return ImageMemoryCacheInnerClass.INSTANCE;
    }

    /**
     * 构造函数
     */
    private ImageMemoryCache() {
    }

    private static final int DEFAULT_MEMORY_SIZE = 10 * 1024 * 1024; // 默认10M
    private LruCache<String, Bitmap> cache;

    private boolean isInited = false;

    public void init(Context context) {
        if (isInited) {
            return;
        }
        try {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass is in megabytes, so shifting by 16 gives a sixteenth of it in bytes:
            // a 256 MB class yields 16,777,216 bytes.
            final int max = am.getMemoryClass() << 16;
            initMemorySize(max);
        } catch (Throwable e) {
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
    }

    private void initMemorySize(int size) {
        cache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting getByteCount makes the limit a byte budget, matching the byte size
                // computed in init.
                return value != null ? value.getByteCount() : 0;
            }
        };
        isInited = true;
    }

    private LruCache<String, Bitmap> cache() {
        // Falls back to the default size when init was never called, so put, get and clear work
        // without it.
        if (isInited && cache != null) {
            return cache;
        }
        initMemorySize(DEFAULT_MEMORY_SIZE);
        return cache;
    }

    /**
     * 将图片放入内存缓存
     *
     * @param key         图片缓存标识
     * @param value       图片源
     * @return true: 缓存成功  false: 缓存失败
     */
    public boolean put(String key, Bitmap value) {
        if (key == null) {
            return false;
        }
        cache().put(key, value);
        return true;
    }

    /**
     * 从内存缓存中获取图片
     *
     * @param key 缓存标识
     * @return 图片
     */
    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap value = cache().get(key);
        // A recycled bitmap cannot be drawn, so it is evicted and reported as a miss.
        if (value != null && value.isRecycled()) {
            cache().remove(key);
            return null;
        }
        return value;
    }

    /**
     * 清除所有缓存
     */
    public void clear() {
        cache().evictAll();
    }

}

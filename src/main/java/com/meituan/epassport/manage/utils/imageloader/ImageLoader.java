/*
 * Exposes one shared loader that forwards every ImageAdapter call to a single static adapter. init
 * installs the adapter and the global Config. If no adapter is set when the instance is first
 * created, the constructor installs a GlideImageAdapter on the SDK context. Because the adapter
 * lives in a static field, calling init later still redirects all calls made through the existing
 * instance. Most option methods return the loader so chains keep passing through it, but circle,
 * requestCallback and setConfig return whatever the adapter returns.
 */
package com.meituan.epassport.manage.utils.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.manage.utils.imageloader.adapter.GlideImageAdapter;
import com.meituan.epassport.manage.utils.imageloader.adapter.ImageAdapter;
import com.meituan.epassport.manage.utils.imageloader.callback.DrawableTarget;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageLoadCallback;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageTarget;
import com.meituan.epassport.manage.utils.imageloader.transform.Transformation;

/**
 * 图片加载器
 * <p>
 * 未初始化时默认使用GlideImageAdapter
 * 通过ImageLoader.init(config,adapter);方法可设置全局图片配置
 * 图片的加载统一用ImageLoader加载
 */

public class ImageLoader implements ImageAdapter {

    /**
     * Set only by init and applied by loadImage to every request; it stays null until init runs.
     */
    public static Config configInstance;
    private static ImageAdapter mAdapter;

    //如果想要修改默认配置，请在app自己写一个初始化的方法，并且在Application中调用
    public static void init(Config config, ImageAdapter adapter) {
        // A null config is accepted, but a null adapter throws NullPointerException before either
        // field is changed.
        if (adapter == null) {
            throw new NullPointerException("imageAdapter can not be null");
        }
        configInstance = config;
        mAdapter = adapter;
    }

    //获取ImageLoader单例
    public static ImageLoader getInstance() {
        return ImageLoaderHolder.imageLoader;
    }

    //只有使用的时候才去构建对象
    private static class ImageLoaderHolder {
        /**
         * The holder class is initialized on the first getInstance call, which makes creation lazy
         * and, by JVM class-initialization rules, happen once.
         */
        @SuppressLint("StaticFieldLeak")
        private static ImageLoader imageLoader = new ImageLoader();
    }

    /**
     * Falls back to GlideImageAdapter when init was never called.
     */
    private ImageLoader() {
        if (mAdapter == null) {
            mAdapter = new GlideImageAdapter(EPassportSdkManager.getContext());
        }
    }

    @Override
    public ImageAdapter with(Context context) {
        mAdapter.with(context);
        return this;
    }

    @Override
    public ImageLoader loadImage(Object obj) {
        // The adapter is told about the image first and the config is applied after it. The return
        // value of setConfig is dropped so the chain stays on the loader.
        mAdapter.loadImage(obj);
        // The global config (null when init was never called) applies to each new request.
        setConfig(configInstance);
        return this;
    }

    @Override
    public ImageLoader resize(int width, int height) {
        mAdapter.resize(width, height);
        return this;
    }

    @Override
    public ImageAdapter placeholder(@DrawableRes int resourceId) {
        mAdapter.placeholder(resourceId);
        return this;
    }

    @Override
    public ImageAdapter placeholder(Drawable drawable) {
        mAdapter.placeholder(drawable);
        return this;
    }

    @Override
    public ImageAdapter error(@DrawableRes int resourceId) {
        mAdapter.error(resourceId);
        return this;
    }

    @Override
    public ImageAdapter error(Drawable drawable) {
        mAdapter.error(drawable);
        return this;
    }

    @Override
    public ImageAdapter scale(ImageView.ScaleType scaleType) {
        mAdapter.scale(scaleType);
        return this;
    }

    @Override
    public ImageAdapter priority(@Priority.PriorityType int priority) {
        mAdapter.priority(priority);
        return this;
    }

    @Override
    public ImageAdapter transform(Transformation transformation) {
        mAdapter.transform(transformation);
        return this;
    }

    @Override
    public ImageAdapter rotate(float degrees) {
        mAdapter.rotate(degrees);
        return this;
    }

    @Deprecated
    @Override
    public ImageAdapter radius(int radius) {
        mAdapter.radius(radius);
        return this;
    }

    @Override
    public ImageAdapter imageRadius(int radius) {
        mAdapter.imageRadius(radius);
        return this;
    }

    @Override
    public ImageAdapter circle() {
        // Returns the adapter itself, so calls chained after circle go to the adapter directly and
        // skip this class.
        return mAdapter.circle();
    }

    @Override
    public ImageAdapter requestCallback(ImageLoadCallback callback) {
        return mAdapter.requestCallback(callback);
    }

    @Override
    public void download(ImageTarget target) {
        mAdapter.download(target);
    }

    @Override
    public void download(DrawableTarget target) {
        mAdapter.download(target);
    }

    @Override
    public void clearMemory() {
        mAdapter.clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        mAdapter.onTrimMemory(level);
    }

    @Override
    public void clearDiskCache() {
        mAdapter.clearDiskCache();
    }

    @Override
    public ImageAdapter setConfig(Config config) {
        // Passes the config straight through, null included, and hands back the adapter's return
        // value.
        return mAdapter.setConfig(config);
    }

    @Override
    public void start(ImageView target) {
        mAdapter.start(target);
    }
}

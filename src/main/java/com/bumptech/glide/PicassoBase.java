/*
 * Static and instance helpers that forward image loading, request pausing, cache clearing and
 * memory callbacks to Glide, mostly through Glide.with(context) or Glide.get(context). One static
 * field, glideInstance, is shared by every caller and is assigned only in glideInstanceInit.
 * getBitmapPool() and clearMemory() read that field instead of calling Glide.get, so
 * getBitmapPool(Context) or glideInstanceInit must have run first. Subclasses in other packages
 * reach the request manager through getRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;

public class PicassoBase {

    protected final Context context;
    /**
     * Process-wide Glide singleton cache, set by glideInstanceInit and read by getBitmapPool() and
     * clearMemory().
     */
    protected static Glide glideInstance;

    protected PicassoBase(final Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void cancelRequest(final ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * A null target returns early, so Glide.clear is called only with a real target.
     */
    public static void clear(final Target target) {
        if (target == null) {
            return;
        }
        Glide.clear(target);
    }

    public static void clear(final ImageView imageView) {
        Glide.clear(imageView);
    }

    public static void clearPending(ImageView imageView) {
        // Glide 3.7 has no pending-only clear: clear() also cancels the pending request.
        Glide.clear(imageView);
    }

    /**
     * Loads the raw encoded bytes as a drawable and wraps the view in a
     * GlideDrawableImageViewTarget, so the request is bound to that view.
     */
    public static void into(Context context, ImageView imageView, byte[] array){
        Glide.with(context).load(array).into(new GlideDrawableImageViewTarget(imageView));
    }

    public static void setModulesEnabled(final boolean value) {
        // Glide 3.7 has no module switch: the manifest's GlideModules are always read.
    }

    protected RequestManager getRequestManager(final Context context) {
        return Glide.with(context);
    }

    public static <T> ModelLoader<T, InputStream> buildStreamModelLoader(final Class<T> clazz, final Context context) {
        return Glide.buildStreamModelLoader(clazz, context);
    }

    public static <T, Y> ModelLoader<T, Y> buildModelLoader(final Class<T> clazz, final Class<Y> cls, final Context context) {
        return Glide.buildModelLoader(clazz, cls, context);
    }

    public static <T> ModelLoader<T, ParcelFileDescriptor> buildFileDescriptorModelLoader(final Class<T> clazz, final Context context) {
        return Glide.buildFileDescriptorModelLoader(clazz, context);
    }

    /**
     * Reads the cached singleton without initializing it, unlike the overload below.
     */
    public static BitmapPool getBitmapPool() {
        return PicassoBase.glideInstance.getBitmapPool();
    }

    /**
     * Assigns the shared singleton from this context before reading its pool, so later calls to
     * getBitmapPool() and clearMemory() can use it.
     */
    public static BitmapPool getBitmapPool(final Context context) {
        PicassoBase.glideInstanceInit(context);
        return PicassoBase.glideInstance.getBitmapPool();
    }

    protected static void glideInstanceInit(final Context context) {
        PicassoBase.glideInstance = Glide.get(context);
    }

    public static File getPhotoCacheDir(final Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Uses the shared field, whereas clearMemory(Context) looks the singleton up afresh.
     */
    public void clearMemory() {
        PicassoBase.glideInstance.clearMemory();
    }

    /**
     * Looks Glide up from this instance's context on every call and asks its pool for a bitmap of
     * exactly width by height in config.
     */
    Bitmap getCachePoolBitmap(final int width, final int height, final Bitmap.Config config) {
        return Glide.get(this.context).getBitmapPool().get(width, height, config);
    }

    /**
     * The recursive form also covers child request managers, while pauseRequests covers only this
     * context's manager.
     */
    public static void pauseRequestsRecursive(final Context context) {
        Glide.with(context).pauseRequestsRecursive();
    }

    public static void resumeRequestsRecursive(final Context context) {
        Glide.with(context).resumeRequestsRecursive();
    }

    public static void pauseRequests(final Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(final Context context) {
        Glide.with(context).resumeRequests();
    }

    public static void clearDiskCache(final Context context) {
        Glide.get(context).clearDiskCache();
    }

    public static void clear(final View view) {
        Glide.clear(view);
    }

    public void clearMemory(final Context context) {
        Glide.get(context).clearMemory();
    }

    public void onTrimMemory(final Context context, final int level) {
        Glide.with(context).onTrimMemory(level);
    }

    public void onLowMemory(final Context context) {
        Glide.with(context).onLowMemory();
    }

}

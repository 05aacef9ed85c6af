/*
 * Wraps a Picasso RequestCreator behind the fluent ImageAdapter interface. with supplies the
 * context and the Picasso instance, and loadImage starts a request that is stored in load. The
 * option methods then refine that pending request, and download or start hands it to a target and
 * clears load. Because context, picasso and load are instance fields shared by every call, one
 * instance builds one request at a time, and each chain must begin again with loadImage after a
 * terminal call. The constructor also registers a String-to-InputStream loader with Glide so that
 * png base64 data URIs are decoded.
 */
package com.meituan.epassport.manage.utils.imageloader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meituan.epassport.manage.utils.imageloader.Config;
import com.meituan.epassport.manage.utils.imageloader.callback.DrawableTarget;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageLoadCallback;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageTarget;
import com.meituan.epassport.manage.utils.imageloader.loader.DataUriModelLoader;
import com.meituan.epassport.manage.utils.imageloader.transform.AbstractBitmapTransformation;
import com.meituan.epassport.manage.utils.imageloader.transform.CenterCropRoundCornerTransform;
import com.meituan.epassport.manage.utils.imageloader.transform.CircleCropTransFormation;
import com.meituan.epassport.manage.utils.imageloader.transform.GlideRotateTransformation;
import com.meituan.epassport.manage.utils.imageloader.transform.Transformation;
import com.squareup.picasso.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoBitmapDrawable;
import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.PicassoDrawableTarget;
import com.squareup.picasso.PicassoGifDrawable;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestListener;

import java.io.InputStream;

/**
 * 图片加载未统一
 */
public class GlideImageAdapter implements ImageAdapter {

    /**
     * After construction this holds the application context, but with replaces it with whatever
     * context it receives; the rotate, radius and circle transforms, trimming and disk-cache
     * clearing all use the current value.
     */
    private Context context;
    private Picasso picasso;
    /**
     * Pending request between loadImage and a terminal call; it is null before the first loadImage
     * and after every download or start, which makes the option methods log and skip.
     */
    private RequestCreator load;

    public GlideImageAdapter(Context context) {
        this.context = context.getApplicationContext();
        // Runs on each construction; later Glide String requests go through DataUriModelLoader,
        // which decodes png base64 data URIs itself and passes every other string to the default
        // loader.
        Glide.get(context).register(String.class, InputStream.class, new DataUriModelLoader.Factory());
        Picasso.init(context,null);
        this.picasso = Picasso.with(context);
    }

    @Override
    public ImageAdapter with(Context context) {
        // Stores the given context as is, not its application context, so it stays referenced
        // until the next call to with.
        this.context = context;
        this.picasso = Picasso.with(context);
        return this;
    }

    @Override
    public ImageAdapter loadImage(Object imagePath) {
        // If picasso is missing this only logs, leaving any earlier pending request in load
        // untouched.
        if (checkPicassoFirst()) {
            load = picasso.load(imagePath);
        }
        return this;
    }

    @Override
    public ImageAdapter resize(int width, int height) {
        if (checkLoadedFirst()) {
            load = load.override(width, height);
        }
        return this;
    }

    @Override
    public ImageAdapter placeholder(int resId) {
        if (checkLoadedFirst()) {
            // The same resource also serves as the error image; a later error call can replace it.
            load = load.placeholder(resId).error(resId);
        }
        return this;
    }

    @Override
    public ImageAdapter placeholder(Drawable drawable) {
        if (checkLoadedFirst()) {
            load.placeholder(drawable).error(drawable);
        }
        return this;
    }

    @Override
    public ImageAdapter error(int resId) {
        if (checkLoadedFirst()) {
            load.error(resId);
        }
        return this;
    }

    @Override
    public ImageAdapter error(Drawable drawable) {
        if (checkLoadedFirst()) {
            load.error(drawable);
        }
        return this;
    }

    @Override
    public ImageAdapter scale(ImageView.ScaleType scaleType) {
        if (checkLoadedFirst()) {
            // Only these three scale types change the request; FIT_XY, CENTER, MATRIX and the
            // other values leave it as it was.
            switch (scaleType) {
                case CENTER_INSIDE:
                    load = load.centerInside();
                    break;
                case FIT_CENTER:
                    load = load.fitCenter();
                    break;
                case CENTER_CROP:
                    load = load.centerCrop();
                    break;
            }
        }
        return this;
    }

    @Override
    public ImageAdapter priority(int priority) {
        if (checkLoadedFirst()) {
            // Maps 0, 1 and 2 to LOW, NORMAL and HIGH; any other value, for example -1 or 5, falls
            // through to IMMEDIATE.
            switch (priority) {
                case 0:
                    load.priority(Picasso.Priority.LOW);
                    break;
                case 1:
                    load.priority(Picasso.Priority.NORMAL);
                    break;
                case 2:
                    load.priority(Picasso.Priority.HIGH);
                    break;
                default:
                    load.priority(Picasso.Priority.IMMEDIATE);
                    break;
            }
        }
        return this;
    }

    @Override
    @Deprecated
    public ImageAdapter transform(Transformation transformation) {
        // Only AbstractBitmapTransformation instances are applied; any other Transformation is
        // dropped without a log.
        if (checkLoadedFirst() && transformation instanceof AbstractBitmapTransformation) {
            load = load.transform((AbstractBitmapTransformation) transformation);
        }
        return this;
    }

    @Override
    public ImageAdapter rotate(float degree) {
        if (checkLoadedFirst()) {
            // The cast truncates toward zero, so 90.9 becomes 90 and -45.5 becomes -45.
            load = load.transform(new GlideRotateTransformation(context, (int) degree));
        }
        return this;
    }

    @Override
    @Deprecated
    public ImageAdapter radius(int radius) {
        if (checkLoadedFirst()) {
            load = load.transform(new CenterCropRoundCornerTransform(context, radius));
        }
        return this;
    }

    @Override
    public ImageAdapter imageRadius(int radius) {
        // Delegates to the deprecated radius, which center-crops to the target size before
        // rounding the corners.
        return radius(radius);
    }

    @Override
    public ImageAdapter circle() {
        if (checkLoadedFirst()) {
            load = load.transform(new CircleCropTransFormation(context));
        }
        return this;
    }

    @Override
    public void clearMemory() {
        if (picasso != null) {
            picasso.clearMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (picasso != null && context != null) {
            picasso.onTrimMemory(context, level);
        }
    }

    @Override
    public void clearDiskCache() {
        if (context != null) {
            // The disk cache is cleared through Glide, while memory clearing and trimming go
            // through picasso.
            Glide.get(context).clearDiskCache();
        }
    }

    @Override
    public ImageAdapter setConfig(Config config) {
        if (checkLoadedFirst() && config != null) {
            // Both checks run in order, so a config with the disk cache disabled and video thumb
            // set ends with RESULT, the later strategy.
            if (!config.isDiskCacheEnable()) {
                load.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            if (config.isVideoThumb()) {
                load.diskCacheStrategy(DiskCacheStrategy.RESULT);
            }
        }
        return this;
    }

    @Override
    public ImageAdapter requestCallback(ImageLoadCallback imageLoadCallback) {
        if (checkLoadedFirst()) {
            load.listener(new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, boolean isFirstResource) {
                    // Each callback is posted through a Handler bound to the looper of the thread
                    // running the listener, so the ImageLoadCallback runs afterwards on that
                    // thread rather than inside the listener call.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageLoadCallback.onFailed(model, e);
                        }
                    });
                    return true;
                }

                @Override
                public boolean onResourceReady(final Object resource, final Object model, boolean isFromMemoryCache, boolean isFirstResource) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageLoadCallback.onSuccess(resource, model);
                        }
                    });
                    return false;
                }
            });
        }
        return this;
    }

    @Override
    public void download(final ImageTarget imageTarget) {
        if (checkLoadedFirst()) {
            load.into(new PicassoDrawableTarget() {
                @Override
                public void onResourceReady(PicassoDrawable drawable, Picasso.LoadedFrom from) {
                    super.onResourceReady(drawable, from);
                    // A bitmap drawable passes its bitmap and a GIF passes its first frame; any
                    // other PicassoDrawable type reaches neither onLoaded nor onFailed.
                    if (drawable instanceof PicassoBitmapDrawable){
                        imageTarget.onLoaded(((PicassoBitmapDrawable) drawable).getBitmap());
                    } else if (drawable instanceof PicassoGifDrawable) {
                        imageTarget.onLoaded(((PicassoGifDrawable) drawable).getFirstFrame());
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    imageTarget.onFailed();
                }
            });
        }
        // Cleared even when no request was pending, so the next chain must start with loadImage.
        load = null;
    }

    @Override
    public void download(final DrawableTarget imageTarget) {
        if (checkLoadedFirst()) {
            load.into(new PicassoDrawableTarget() {
                @Override
                public void onResourceReady(PicassoDrawable drawable, Picasso.LoadedFrom from) {
                    super.onResourceReady(drawable, from);
                    // Unlike the ImageTarget overload, this passes the drawable unchanged, GIFs
                    // included.
                    imageTarget.onLoaded(drawable);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    imageTarget.onFailed();
                }
            });
        }
        load = null;
    }

    @Override
    @MainThread
    public void start(ImageView imageView) {
        if (checkLoadedFirst()) {
            // Binds the pending request to the view; the MainThread annotation marks this as a
            // UI-thread call.
            load.into(imageView);
        }
        load = null;
    }

    public static boolean isGif(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        // Case-insensitive suffix check: "a.GIF" gives true, while "a.gif?w=1" gives false because
        // the query follows the extension. Null and empty strings give false.
        return uri.toLowerCase().endsWith(".gif");
    }

    private boolean checkPicassoFirst() {
        if (picasso == null) {
            Log.e("GlideImageAdapter", "IamgeLoader使用问题:请先调用with方法");
            return false;
        }
        return true;
    }

    /**
     * Guards every option and terminal method, so calls made without a pending request log and
     * skip the request instead of throwing.
     */
    private boolean checkLoadedFirst() {
        if (load == null) {
            Log.e("GlideImageAdapter", "IamgeLoader使用问题:请先调用loadImage方法");
            return false;
        }
        return true;
    }

}

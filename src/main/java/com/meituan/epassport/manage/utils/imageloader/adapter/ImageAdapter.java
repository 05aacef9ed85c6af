/*
 * Declares a chainable image request. `with`, `loadImage` and the option setters each return an
 * `ImageAdapter`, so a request can be built in one expression. The request then ends with `start`
 * on an `ImageView` or with `download` to a target. The three void cache methods end no chain.
 */
package com.meituan.epassport.manage.utils.imageloader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.meituan.epassport.manage.utils.imageloader.Config;
import com.meituan.epassport.manage.utils.imageloader.callback.DrawableTarget;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageLoadCallback;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageTarget;
import com.meituan.epassport.manage.utils.imageloader.transform.Transformation;

public interface ImageAdapter {

    ImageAdapter with(Context context);

    /**
     * Typed `Object`, so the compiler accepts any source; which kinds actually load is left to the
     * implementation.
     */
    ImageAdapter loadImage(Object imagePath);

    ImageAdapter resize(int width, int height);

    ImageAdapter placeholder(int resId);

    ImageAdapter placeholder(Drawable drawable);

    ImageAdapter error(int resId);

    ImageAdapter error(Drawable drawable);

    ImageAdapter scale(ImageView.ScaleType scaleType);

    ImageAdapter priority(int priority);

    ImageAdapter transform(Transformation transformation);

    ImageAdapter rotate(float degree);

    ImageAdapter radius(int radius);

    ImageAdapter imageRadius(int radius);

    ImageAdapter circle();

    void clearMemory();

    void onTrimMemory(int level);

    void clearDiskCache();

    ImageAdapter setConfig(Config config);

    ImageAdapter requestCallback(ImageLoadCallback imageLoadCallback);

    /**
     * Overloaded with the `DrawableTarget` version below, so a bare null argument will not compile
     * without a cast.
     */
    void download(ImageTarget imageTarget);

    void download(DrawableTarget imageTarget);

    void start(ImageView imageView);
}

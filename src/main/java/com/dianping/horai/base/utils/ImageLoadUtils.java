package com.dianping.horai.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * Pictures from the network, through Glide.
 */
public class ImageLoadUtils {

    public static void loadImageWithUri(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * placeholder shows while loading and when the picture can't be had.
     */
    public static void loadImageWithUri(Context context, ImageView imageView, String url, int placeholder) {
        if (context == null || imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * A frame of a video (or a picture) at url.
     */
    public static void loadImageWithNetVideoUrl(Context context, String url, ImageView imageView, int placeholder, int error) {
        if (context == null || imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(error);
            return;
        }
        Glide.with(context).load(url).asBitmap().placeholder(placeholder).error(error).into(imageView);
    }

    /**
     * Loads the picture at url and waits for it: call off the main thread. Null when it can't be had.
     */
    public static Bitmap getImageUriBitmap(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Glide.with(context.getApplicationContext()).load(url).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            android.util.Log.e("ImageLoadUtils", "load " + url + " failed", e);
            return null;
        }
    }
}

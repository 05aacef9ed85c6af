package com.squareup.picasso.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.squareup.picasso.Picasso;

/**
 * Static bitmap helpers that draw target bitmaps from the shared Picasso pool.
 */
public class TransformationUtils {

    /**
     * A flag for limiting the paint to being only a filter only. This means that alpha, color, etc,
     * transformations applied in a previous step will be maintained, but no new attributes will be
     * set.
     */
    public static final int PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;

    /**
     * A constant used to apply filtering, dithering, and anti aliasing as well as force a circle crop for
     * transformations that apply a circle crop to a bitmap.
     */
    private static final int CIRCLE_CROP_PAINT_FLAGS =
            PAINT_FLAGS | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG;

    public static Bitmap fitCenter(Bitmap toTransform, Context context, int width, int height) {
        return com.bumptech.glide.load.resource.bitmap.TransformationUtils.fitCenter(toTransform, Picasso.getBitmapPool(), width, height);
    }

    public static Bitmap fitCenter(Bitmap toTransform, int width, int height) {
        return com.bumptech.glide.load.resource.bitmap.TransformationUtils.fitCenter(toTransform, Picasso.getBitmapPool(), width, height);
    }

    public static Bitmap centerCrop(Bitmap toCrop, int width, int height) {
        // The target bitmap comes from the pool at the requested size and the source's config.
        return com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(Picasso.getBitmapPool().get(width, height, getConfig(toCrop)), toCrop, width, height);
    }

    /**
     * If the image is larger than width / height, resize it. otherwise return original bitmap.
     */
    public static Bitmap centerInside(@NonNull Bitmap toTransform, int width, int height) {
        // Never upscales. For a 200x200 target, 100x80 is returned as the same instance, while
        // 400x300 is fitted to 200x150.
        if (toTransform.getWidth() <= width && toTransform.getHeight() <= height)
            return toTransform;

        return fitCenter(toTransform, width, height);
    }

    public static Bitmap fitXY(@NonNull Bitmap source, int outWidth, int outHeight) {

        // Reuses a pooled bitmap of the same size and config, and allocates one only when the pool
        // gives none.
        Bitmap result = Picasso.getBitmapPool().get(outWidth, outHeight, getConfig(source));

        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, getConfig(source));
        }

        // Carries the source's alpha state to the result so that transparency survives the redraw.
        setAlpha(source, result);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(PAINT_FLAGS);

        // Axes scale independently. A 100x50 source into 200x200 gives 2.0 and 4.0, so the image
        // is distorted.
        float xScaled = (float) outWidth / (float) source.getWidth();
        float yScaled = (float) outHeight / (float) source.getHeight();

        Matrix m = new Matrix();

        m.setScale(xScaled, yScaled);

        canvas.drawBitmap(source, m, paint);

        return result;
    }

    public static void setAlpha(Bitmap sized, Bitmap result) {
        com.bumptech.glide.load.resource.bitmap.TransformationUtils.setAlpha(sized, result);
    }

    private static void clear(Canvas canvas) {
        canvas.setBitmap(null);
    }

    /**
     * Falls back to ARGB_8888 when getConfig returns null.
     */
    private static Bitmap.Config getConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }
}

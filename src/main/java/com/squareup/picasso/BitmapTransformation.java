/*
 * Base for bitmap transformations that keeps the application context and a requested output size,
 * and lets subclasses take bitmaps from and return them to the shared pool reached through
 * Picasso.getBitmapPool().
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class BitmapTransformation implements Transformation {

    protected Context context;

    protected int outWidth;
    protected int outHeight;

    public BitmapTransformation(Context context) {
        // Only the application context is kept, so the transformation does not hold on to the
        // caller's context; a null context throws here.
        this.context = context.getApplicationContext();
    }


    /**
     * get cache pool bitmap
     */
    protected Bitmap getCachePoolBitmap(int outWidth, int outHeight, Bitmap.Config config) {
        return Picasso.getBitmapPool().get(outWidth, outHeight, config);
    }

    /**
     * set bitmap to picasso bitmap-pool
     */
    protected void setCachePoolBitmap(Bitmap toTransformBitmap) {
        Picasso.getBitmapPool().put(toTransformBitmap);
    }


    public void setOutWidthHeight(int outWidth, int outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;
    }

    /**
     * The default returns the input bitmap untouched and ignores the size arguments.
     */
    protected Bitmap transfromBitmap(Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }

}

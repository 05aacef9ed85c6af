/*
 * Scales a bitmap to fit inside the output size while keeping its aspect ratio, using Glide's
 * fitCenter and the shared bitmap pool.
 */
package com.squareup.picasso.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.BitmapTransformation;
import com.squareup.picasso.Picasso;

public class FitCenter extends BitmapTransformation {

    public FitCenter(Context context) {
        super(context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return com.bumptech.glide.load.resource.bitmap.TransformationUtils.fitCenter(source, Picasso.getBitmapPool(), outWidth, outHeight);
    }

    @Override
    public String key() {
        // The key is fixed and does not vary with output size.
        return "FitCenter.com.bumptech.glide.load.resource.bitmap";
    }
}

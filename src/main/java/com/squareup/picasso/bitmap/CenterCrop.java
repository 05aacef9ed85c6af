/*
 * Center-crops a bitmap to the transformation's output size by delegating to Glide's CenterCrop.
 * The source is wrapped in a resource backed by the shared bitmap pool, and the result is
 * unwrapped.
 */
package com.squareup.picasso.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.squareup.picasso.BitmapTransformation;
import com.squareup.picasso.Picasso;

public class CenterCrop extends BitmapTransformation {

    private com.bumptech.glide.load.resource.bitmap.CenterCrop centerCrop;

    public CenterCrop(Context context) {
        super(context);
        centerCrop = new com.bumptech.glide.load.resource.bitmap.CenterCrop(context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Resource<Bitmap> resource = centerCrop.transform(BitmapResource.obtain(source, Picasso.getBitmapPool()), outWidth, outHeight);
        if (resource != null) {
            return resource.get();
        }
        return null;
    }

    @Override
    public String key() {
        // Reusing Glide's id gives this transformation the same key as Glide's own center crop.
        return centerCrop.getId();
    }
}

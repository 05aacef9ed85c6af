/*
 * Rotates the bitmap by rote degrees using Glide's TransformationUtils.rotateImage. The key
 * appends the angle, so 90 gives "GlideRotateTransformation90", which keeps each angle distinct in
 * the cache.
 */
package com.meituan.epassport.manage.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.squareup.picasso.BitmapTransformation;

public class GlideRotateTransformation extends BitmapTransformation {
    private static final String ID = "GlideRotateTransformation";
    private final int rote;

    public GlideRotateTransformation(Context context, int rote) {
        super(context);
        this.rote = rote;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return TransformationUtils.rotateImage(source, rote);
    }

    @Override
    public String key() {
        return ID + rote;
    }
}

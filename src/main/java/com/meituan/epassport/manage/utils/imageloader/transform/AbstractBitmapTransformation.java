/*
 * Bridges the library's single-argument transform to transfromBitmap, passing the target width and
 * height held by the superclass in outWidth and outHeight.
 */
package com.meituan.epassport.manage.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.BitmapTransformation;

public abstract class AbstractBitmapTransformation extends BitmapTransformation implements Transformation {

    public AbstractBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return transfromBitmap(source, outWidth, outHeight);
    }
}

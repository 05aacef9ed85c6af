/*
 * Stretches a bitmap to exactly the output size with separate x and y scales; a 200x100 source at
 * 100x100 scales x by 0.5 and y by 1.0.
 */
package com.squareup.picasso.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.BitmapTransformation;

public class FitXY extends BitmapTransformation {

    public FitXY(Context context) {
        super(context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return TransformationUtils.fitXY(source, outWidth, outHeight);
    }

    @Override
    public String key() {
        return "FitXY.com.bumptech.glide.load.resource.bitmap";
    }
}

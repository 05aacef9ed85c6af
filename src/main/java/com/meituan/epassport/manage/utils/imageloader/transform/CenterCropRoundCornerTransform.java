/*
 * Center-crops the source to the target size held in outWidth and outHeight, then draws the result
 * through a clamped BitmapShader as an anti-aliased rounded rectangle. The output bitmap comes
 * from the shared bitmap pool when one of matching size is available and is created as ARGB_8888
 * otherwise.
 */
package com.meituan.epassport.manage.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.squareup.picasso.BitmapTransformation;
import com.squareup.picasso.bitmap.TransformationUtils;

public class CenterCropRoundCornerTransform extends BitmapTransformation {

    private static final String ID = "com.bumptech.glide.load.resource.bitmap.CenterCropRoundCornerTransform";

    private int radius = 0;

    public CenterCropRoundCornerTransform(Context context, int rudius) {
        super(context);
        this.radius = rudius;
    }

    /**
     * Returns null for a null source; otherwise it returns a bitmap the same size as the source,
     * with both corner radii equal to radius in pixels.
     */
    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        Bitmap output = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF f = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // A radius of 0 draws a plain rectangle with square corners.
        canvas.drawRoundRect(f, radius, radius, paint);
        return output;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap centerBitmap = TransformationUtils.centerCrop(source, outWidth, outHeight);
        return roundCrop(PicassoBase.getBitmapPool(), centerBitmap);
    }

    @Override
    public String key() {
        return ID + "." + radius;
    }
}

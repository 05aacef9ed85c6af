/*
 * Gives a bitmap-loading target with empty callbacks for size, failure, preparation and load
 * completion, plus a package-level slot for the Glide target behind it; any behaviour comes from
 * overriding the callbacks.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BaseTarget {

    com.bumptech.glide.request.target.Target target;

    void setTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }

    public void getSize(SizeReadyCallback cb) {
    }

    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    public void onPrepareLoad(Drawable resourceDrawable) {
    }

    public void onBitmapLoaded(Bitmap resourceBitmap, Picasso.LoadedFrom loadedFrom) {
    }
}

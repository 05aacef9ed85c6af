/*
 * Offers empty callbacks for an image-view bitmap load, covering start, failure, clearing, ready
 * results and setting the drawable or bitmap, and keeps a package-level reference to the Glide
 * target behind it; behaviour comes from overriding.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BitmapImageViewTarget {

    com.bumptech.glide.request.target.Target target;

    void setTarget(com.bumptech.glide.request.target.Target target){
        this.target = target;
    }

    public void onResourceReady(Bitmap resourceBitmap) {

    }

    public void setDrawable(Drawable result) {

    }

    public void setResource(Bitmap resourceBitmap){

    }

    public void onLoadStarted(Drawable placeholderDrawable) {

    }

    public void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    public void onLoadCleared(Drawable drawable) {

    }

}

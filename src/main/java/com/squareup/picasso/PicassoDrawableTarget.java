/*
 * Callback base for drawable loads. RequestCreator.into forwards each Glide target event to these
 * empty hooks and passes in the Glide target it built through setTarget.
 */
package com.squareup.picasso;

import android.graphics.drawable.Drawable;

/**
 * Receives a request's result as a PicassoDrawable; subclasses override what they need.
 */
public class PicassoDrawableTarget {

    /**
     * Set by RequestCreator before the load starts, to the Glide target that relays to this
     * object.
     */
    private com.bumptech.glide.request.target.Target target;

    void setTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }

    public void onResourceReady(PicassoDrawable drawable, Picasso.LoadedFrom from) {
    }

    public void onLoadStarted(Drawable placeholder) {
    }

    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }

    public void onLoadCleared(Drawable placeholder) {
    }
}

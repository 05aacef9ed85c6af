/*
 * Gives empty callbacks for a GIF drawable load, covering request, start, ready, failure and
 * clearing, and stores the Glide target behind it, readable and writable only within the package.
 */
package com.squareup.picasso;

import android.graphics.drawable.Drawable;

public class PicassoGifDrawableTarget {

    private com.bumptech.glide.request.target.Target target;

    com.bumptech.glide.request.target.Target getTarget(){
        return target;
    }

    void setTarget(com.bumptech.glide.request.target.Target target){
        this.target = target;
    }

    public void setRequest(RequestProxy request){

    }

    public void onResourceReady(PicassoGifDrawable gifDrawable, Picasso.LoadedFrom loadedFrom) {

    }

    public void onLoadStarted(Drawable drawable){

    }

    public void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    public void onLoadCleared(Drawable drawable){

    }
}

/*
 * Exposes PicassoBase's protected getRequestManager to this package, returning Glide.with(context)
 * for the given context.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.RequestManager;

class GifGlideUtil extends PicassoBase {


    GifGlideUtil(Context context) {
        super(context);
    }

    RequestManager requestManager(Context context){
        return super.getRequestManager(context);
    }



}

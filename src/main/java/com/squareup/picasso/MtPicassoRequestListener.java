package com.squareup.picasso;

import android.view.View;

/**
 * Told of every request's outcome together with the view it was loaded into (null for non-view
 * targets) and the request's name.
 */
public interface MtPicassoRequestListener<T, R> {

    void onException(Exception e, T model, View view, String name, boolean isFirstResource);

    void onResourceReady(R resource, T model, View view, boolean isFromMemoryCache, boolean isFirstResource);
}

package com.squareup.picasso;

/**
 * Told of a request's outcome before its target; returning true stops the target from being told.
 */
public interface RequestListener<T, R> {

    boolean onException(Exception e, T model, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, boolean isFromMemoryCache, boolean isFirstResource);
}

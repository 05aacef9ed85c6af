/*
 * Request headers backed by Glide's LazyHeaders. The constructor is private, so instances come
 * only from the Builder. The Builder gathers headers through Glide's own builder, and build wraps
 * the result.
 */
package com.squareup.picasso.model;

import java.util.Map;

public final class PicassoLazyHeaders implements Headers {

    private com.bumptech.glide.load.model.LazyHeaders mHeaders;

    private PicassoLazyHeaders(com.bumptech.glide.load.model.LazyHeaders headers) {
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders.getHeaders();
    }

    @Override
    public String toString() {
        return mHeaders.toString();
    }

    /**
     * Equality and hashing both delegate to the wrapped Glide headers, so two instances are equal
     * exactly when their wrapped headers are equal, and they hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PicassoLazyHeaders) {
            PicassoLazyHeaders other = (PicassoLazyHeaders) o;
            return mHeaders.equals(other.mHeaders);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mHeaders.hashCode();
    }

    public static final class Builder {

        private com.bumptech.glide.load.model.LazyHeaders.Builder mBuilder;

        public Builder() {
            mBuilder = new com.bumptech.glide.load.model.LazyHeaders.Builder();
        }

        public Builder addHeader(String key, String value) {
            mBuilder.addHeader(key, value);
            // Returns the same builder so addHeader calls can be chained before build.
            return this;
        }

        public PicassoLazyHeaders build() {
            return new PicassoLazyHeaders(mBuilder.build());
        }
    }
}

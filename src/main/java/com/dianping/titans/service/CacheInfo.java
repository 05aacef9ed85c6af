package com.dianping.titans.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The record of one cached resource (a row of the cache table): the scope it belongs to, its key
 * (the file name under the scope folder), when it was fetched, its hash, how often it was served, and
 * the headers to serve it with.
 */
final class CacheInfo {
    @Expose
    @SerializedName("scope")
    String scope;
    @Expose
    @SerializedName("key")
    String key;
    @Expose
    @SerializedName("stamp")
    long stamp;
    @Expose
    @SerializedName("hash")
    String hash;
    @Expose
    @SerializedName("hc")
    int hitCount;
    @Expose
    @SerializedName("headers")
    Map<String, String> headers = new HashMap<>();

    @Override
    public String toString() {
        return Util.toJsonString(this);
    }

    static final class Builder {
        private final CacheInfo mTarget = new CacheInfo();

        Builder scope(String scope) {
            mTarget.scope = scope;
            return this;
        }

        /** The key is made from the URL (without query when noQuery). */
        Builder url(String url, boolean noQuery) {
            mTarget.key = FileUtil.getCacheKey(url, noQuery);
            return this;
        }

        Builder headers(Map<String, String> headers) {
            if (headers != null) {
                mTarget.headers.putAll(headers);
            }
            return this;
        }

        Builder stamp(long stamp) {
            mTarget.stamp = stamp;
            return this;
        }

        CacheInfo build() {
            return mTarget;
        }
    }
}

package com.dianping.titans.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the bundle server answers, and the resource records of a bundle.
 */
final class NetResult {
    private NetResult() {
    }

    /** The answer to a bundle query: status 1 with one bundle per requested scope. */
    static final class OffBundleResult {
        @Expose
        @SerializedName("status")
        int status;
        @Expose
        @SerializedName("result")
        List<OffBundle> result;
    }

    /**
     * A scope's latest bundle. status: 0 up to date, -1 unregister the scope, otherwise download (the
     * diff from the bundle held now, or the whole bundle).
     */
    static final class OffBundle {
        @Expose
        @SerializedName("scope")
        String scope;
        @Expose
        @SerializedName("group")
        String group;
        @Expose
        @SerializedName("hash")
        String hash;
        @Expose
        @SerializedName("size")
        long size;
        @Expose
        @SerializedName("url")
        String url;
        @Expose
        @SerializedName("status")
        int status;
        @Expose
        @SerializedName("diff")
        OffBundleDiff diff;
    }

    static final class OffBundleDiff {
        @Expose
        @SerializedName("url")
        String url;
    }

    /** One resource of a bundle: its URL, the file in the bundle, when it was made, its hash and headers. */
    static final class OffBundleResInfo {
        @Expose
        @SerializedName("url")
        String url;
        @Expose
        @SerializedName("file")
        String file;
        @Expose
        @SerializedName("stamp")
        long stamp;
        @Expose
        @SerializedName("hash")
        String hash;
        @Expose
        @SerializedName("headers")
        Map<String, String> headers;
        @Expose
        @SerializedName("scope")
        String scope;

        CacheInfo asCacheInfo() {
            CacheInfo info = new CacheInfo.Builder()
                    .scope(scope)
                    .url(url, false)
                    .headers(headers == null ? new HashMap<String, String>() : headers)
                    .stamp(stamp)
                    .build();
            info.hash = hash;
            return info;
        }

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }
}

/*
 * Describes one offline-cache rule and decides whether a request URL falls under it and whether a
 * cached entry is still usable. Gson reads the rule's exposed fields, or Builder sets them. The
 * match method compares a URL against the exact file address and then the lazily compiled url
 * regex. The isValid method checks a cache entry's timestamp against maxAge and, when a hash is
 * set, checks the entry's hash as well.
 */
package com.dianping.titans.service;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Keep
public final class ServiceConfig {
    /**
     * Regular expression searched anywhere in the URL by match, through Matcher.find, so a partial
     * hit is enough.
     */
    @Expose
    @SerializedName("url")
    String urlRegular;
    /**
     * Exact resource address, compared case-insensitively with the URL after UriUtil.clearScheme;
     * it is checked before the regex.
     */
    @Expose
    @SerializedName("file")
    String file;
    @Expose
    @SerializedName("mime")
    String mime;
    /**
     * Builder.headers adds into this map rather than replacing it.
     */
    @Expose
    @SerializedName("headers")
    Map<String, String> headers = new HashMap<>();
    /**
     * Lifetime in seconds: 60*60*24*30 is 2,592,000 seconds, thirty days. Zero or less makes every
     * entry invalid.
     */
    @Expose
    @SerializedName("maxAge")
    int maxAge = 60 * 60 * 24 * 30;
    @Expose
    @SerializedName("exclude")
    boolean exclude;
    @Expose
    @SerializedName("noQuery")
    boolean noQuery;
    @Expose
    @SerializedName("hash")
    String hash;
    String scope;

    private Pattern mPattern;

    ServiceConfig() {
    }

    public String getUrlRegular() {
        return urlRegular;
    }

    public String getMime() {
        return mime;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public boolean isExclude() {
        return exclude;
    }

    public boolean isNoQuery() {
        return noQuery;
    }

    /**
     * Compiles once and then reuses the result, so a later change to urlRegular is not recompiled.
     * An empty urlRegular gives null, and match then relies only on file.
     */
    private Pattern getPattern() {
        if (mPattern == null && !TextUtils.isEmpty(urlRegular)) {
            mPattern = Pattern.compile(urlRegular);
        }
        return mPattern;
    }

    /**
     * When noQuery is set, both the file compare and the regex see the URL after
     * UriUtil.clearQueryAndFragment. Any throwable, such as a bad regex, yields false, or a
     * RuntimeException in debug builds.
     */
    boolean match(String origUrl) {
        try {
            if (noQuery) {
                origUrl = UriUtil.clearQueryAndFragment(origUrl);
            }
            if (!TextUtils.isEmpty(file)) {
                String noSchemeUrl = UriUtil.clearScheme(origUrl);
                if (file.equalsIgnoreCase(noSchemeUrl)) {
                    return true;
                }
            }
            Pattern pattern = getPattern();
            return pattern != null && pattern.matcher(origUrl).find();
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    boolean isValid(CacheInfo info) {
        long cacheStamp = info.stamp;
        if (maxAge <= 0) {
            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "cache valid: age invalid"
                        + "\n" + "info: " + info.toString()
                        + "\n" + "rule: " + this.toString());
            }
            return false;
        }
        long now = System.currentTimeMillis();
        // The long cast matters because the default 2,592,000 × 1000 exceeds the int range.
        // Example: stamp 1,000 ms and maxAge 60 is valid only while 1,000 < now < 61,000, so a
        // stamp in the future also fails.
        boolean valid = now > cacheStamp && now < (cacheStamp + (long) maxAge * 1000L);
        // stamp有效且配置了hash时，再做一次hash校验
        if (valid && !TextUtils.isEmpty(hash)) {
            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "cache valid: hash check " + hash.equalsIgnoreCase(info.hash)
                        + "\n" + "info: " + info.toString()
                        + "\n" + "rule: " + this.toString());
            }
            // A null info.hash fails this compare, so a configured hash rejects any entry that has
            // no hash.
            return hash.equalsIgnoreCase(info.hash);
        }
        if (ServiceWorkerManager.DEBUG) {
            Log.d("knb_sw", "cache valid: stamp check " + valid
                    + "\n" + "info: " + info.toString()
                    + "\n" + "rule: " + this.toString());
        }
        return valid;
    }

    @Override
    public String toString() {
        return Util.toJsonString(this);
    }

    /**
     * Every setter writes into the single ServiceConfig made in the constructor, and build returns
     * that same instance, so setters called after build still change it.
     */
    public final static class Builder {
        private final ServiceConfig mTarget;

        public Builder() {
            mTarget = new ServiceConfig();
        }

        public Builder urlRegular(String regular) {
            mTarget.urlRegular = regular;
            return this;
        }

        public Builder mime(String mime) {
            mTarget.mime = mime;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                mTarget.headers.putAll(headers);
            }
            return this;
        }

        public Builder maxAge(int maxAge) {
            mTarget.maxAge = maxAge;
            return this;
        }

        public Builder exclude(boolean exclude) {
            mTarget.exclude = exclude;
            return this;
        }

        public Builder noQuery(boolean noQuery) {
            mTarget.noQuery = noQuery;
            return this;
        }

        public Builder hash(String hash) {
            mTarget.hash = hash;
            return this;
        }

        public Builder file(String file) {
            mTarget.file = file;
            return this;
        }

        public ServiceConfig build() {
            return mTarget;
        }
    }
}

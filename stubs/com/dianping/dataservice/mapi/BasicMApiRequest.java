// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi): GET and form-POST requests with their decoder.
package com.dianping.dataservice.mapi;

import android.net.Uri;

import com.dianping.archive.DecodingFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BasicMApiRequest<T> implements MApiRequest<T> {
    private final String url;
    private final String method;
    private final List<String> params;
    private final DecodingFactory<T> decoder;
    private final CacheType cacheType;

    protected BasicMApiRequest(String url, String method, List<String> params, DecodingFactory<T> decoder, CacheType cacheType) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.decoder = decoder;
        this.cacheType = cacheType;
    }

    public static MApiRequest mapiGet(String url, CacheType cacheType) {
        return new BasicMApiRequest<Object>(url, "GET", Collections.<String>emptyList(), null, cacheType);
    }

    public static <T> MApiRequest<T> mapiGet(String url, CacheType cacheType, DecodingFactory<T> decoder) {
        return new BasicMApiRequest<>(url, "GET", Collections.<String>emptyList(), decoder, cacheType);
    }

    /** keyValues: name, value, name, value... */
    public static <T> MApiRequest<T> mapiPost(String url, DecodingFactory<T> decoder, String... keyValues) {
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("form fields must come in name/value pairs");
        }
        return new BasicMApiRequest<>(url, "POST", Collections.unmodifiableList(Arrays.asList(keyValues.clone())), decoder, CacheType.DISABLED);
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public List<String> params() {
        return params;
    }

    @Override
    public InputStream input() {
        if (!"POST".equals(method)) {
            return null;
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.size(); i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(Uri.encode(params.get(i))).append('=').append(Uri.encode(params.get(i + 1) == null ? "" : params.get(i + 1)));
        }
        return new ByteArrayInputStream(form.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public DecodingFactory<T> decoder() {
        return decoder;
    }

    @Override
    public CacheType defaultCacheType() {
        return cacheType;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}

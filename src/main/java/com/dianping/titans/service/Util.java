package com.dianping.titans.service;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Util {
    /** JSON of the service worker's records: only the fields marked @Expose. */
    static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private Util() {
    }

    static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /** The object, or null when the text is empty or not valid JSON for the class. */
    static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    static void closeCloseable(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignore) {
            // closed already or failed: nothing left to do
        }
    }

    /** The MIME type from the URL's file extension; application/octet-stream when unknown. */
    static String getDefaultMime(String url) {
        String path = UriUtil.clearQueryAndFragment(url == null ? "" : url);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        String ext = dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        switch (ext) {
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "html":
            case "htm":
                return "text/html";
            case "json":
                return "application/json";
            default:
                String mime = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                return TextUtils.isEmpty(mime) ? "application/octet-stream" : mime;
        }
    }

    /** Headers for a cached resource that has none of its own: its content type. */
    static Map<String, String> getDefaultHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", getDefaultMime(url));
        return headers;
    }
}

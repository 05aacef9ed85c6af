package com.sankuai.meituan.retrofit2.utils_nvnetwork;

import java.util.Map;

/** Reads header values from an NV header map, matching names without regard to case. */
public final class HttpHeaders {
    private HttpHeaders() {
    }

    public static String getHeader(Map<String, String> headers, String name) {
        if (headers == null || name == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The Content-Length header as a number, or -1 when it is missing or not a number. */
    public static long contentLength(Map<String, String> headers) {
        String value = getHeader(headers, "Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

// Stand-in for the KNB web container's UriUtil: URL helpers for the container.
package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.os.Bundle;

public final class UriUtil {
    private UriUtil() {
    }

    /** Puts each query parameter of the uri into the bundle as a string (the first value of a repeated name). */
    public static void fillQueryParameterInBundle(Uri uri, Bundle bundle) {
        if (uri == null || bundle == null || uri.isOpaque()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            if (value != null) {
                bundle.putString(name, value);
            }
        }
    }

    /** The URL without its query and fragment. */
    public static String clearQueryAndFragment(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = Math.min(end, query);
        }
        if (fragment >= 0) {
            end = Math.min(end, fragment);
        }
        return url.substring(0, end);
    }

    /** The URL without "scheme://" (or "//"). */
    public static String clearScheme(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("://");
        if (index >= 0) {
            return url.substring(index + 3);
        }
        return url.startsWith("//") ? url.substring(2) : url;
    }
}

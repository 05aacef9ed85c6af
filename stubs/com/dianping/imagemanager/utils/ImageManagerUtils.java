// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): url helpers.
package com.dianping.imagemanager.utils;

public class ImageManagerUtils {
    public static boolean isNetworkUrl(String url) {
        if (url == null) {
            return false;
        }
        String u = url.trim().toLowerCase(java.util.Locale.ROOT);
        return u.startsWith("http://") || u.startsWith("https://");
    }
}

// Stand-in for the CIP privacy-mode switch: privacy mode is off, so no URL is filtered or rewritten.
package com.meituan.privacy;

import java.net.URL;

public final class PrivacyUtil {
    private PrivacyUtil() {
    }

    public static boolean isOpen() {
        return false;
    }

    public static boolean shouldFilterUrl(URL url) {
        return false;
    }

    public static Result shouldFilterUrl(int type, URL url) {
        return new Result(0, url);
    }

    public static class Result {
        public final int code;
        public final URL url;

        public Result(int code, URL url) {
            this.code = code;
            this.url = url;
        }
    }
}

// Stand-in for the fingerprint SDK's string helpers.
package com.meituan.android.common.dfingerprint.collection.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public final class StringUtils {
    private StringUtils() {
    }

    public static String returnEmptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /** Lower-case hex md5 of the UTF-8 bytes; "" on failure. */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(returnEmptyIfNull(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMatch(String s, String regex) {
        return s != null && Pattern.matches(regex, s);
    }
}

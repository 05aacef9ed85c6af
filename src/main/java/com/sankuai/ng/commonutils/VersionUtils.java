/*
 * Compares dotted version strings segment by segment. Each segment is a number, optionally
 * followed by a, b or p and digits. The shared segments decide the result first, and only if they
 * all match does the segment count decide.
 */
package com.sankuai.ng.commonutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 版本比较工具类
 */
@SuppressWarnings("unused")
public final class VersionUtils {

    /**
     * Group 1 holds the number and group 2 the optional suffix; for example, "3b2" gives 3 and
     * "b2".
     */
    private static final Pattern PATTERN_DIGI_VERSION = Pattern.compile("([\\d\\.]+)([abp]\\d+)?");


    private VersionUtils() {

    }

    /**
     * 比较两个版本号 version1 和 version2.
     * 版本号以"."分隔，每一段为数字，后面可跟 a/b/p 加数字的后缀。
     * 逐段从左往右比较：先比较数字，数字相同时再比较后缀，后缀先按字母比较，再按字母后的数字比较，比如 a0<b0，a1<a2。
     *
     * @return 如果 version1 > version2 返回 1, 如果 version1 &lt; version2 返回 -1, 除此之外返回 0.
     */
    public static int compare(String version1, String version2) {
        final String[] vals1 = version1.split("\\.");
        final String[] vals2 = version2.split("\\.");
        int i = 0;
        /**
         * 注意两个版本，可能一个是 2.0.2.1, 一个是8.2.3
         */
        while (i < vals1.length && i < vals2.length) {
            final Matcher matcher1 = PATTERN_DIGI_VERSION.matcher(vals1[i]);
            final Matcher matcher2 = PATTERN_DIGI_VERSION.matcher(vals2[i]);
            // A segment of version1 that does not match makes version1 lower. It is checked before
            // version2's segment, so when both are malformed the result is -1.
            if (!matcher1.matches()) {
                return -1;
            }
            // A number outside int range makes parseInt throw NumberFormatException.
            final int d1 = Integer.parseInt(matcher1.group(1));
            final String c1 = matcher1.group(2);

            if (!matcher2.matches()) {
                return 1;
            }
            final int d2 = Integer.parseInt(matcher2.group(1));
            final String c2 = matcher2.group(2);

            if (d1 > d2) {
                return 1;
            } else if (d1 < d2) {
                return -1;
            } else {
                // 再比较字符，再比较数字
                // 如果都是数字，且d1 = d2
                if (c1 == null || c1.length() == 0) {
                    if (c2 != null && c2.length() != 0) {
                        return -1;
                    }
                } else {
                    if (c2 == null || c2.length() == 0) {
                        return 1;
                    }
                    // 比较字符
                    final String c10 = c1.substring(0, 1);
                    final int n1 = Integer.parseInt(c1.substring(1));
                    final String c20 = c2.substring(0, 1);
                    final int n2 = Integer.parseInt(c2.substring(1));
                    // Letters compare in alphabet order, a < b < p. For example, "2b0" compared
                    // with "2a5" gives 1 before the numbers are looked at.
                    if (c10.compareTo(c20) > 0) {
                        return 1;
                    } else if (c10.compareTo(c20) < 0) {
                        return -1;
                    } else {
                        if (n1 > n2) {
                            return 1;
                        } else if (n1 < n2) {
                            return -1;
                        }
                    }
                }
            }
            i++;
        }

        // All shared segments are equal, so the longer version is greater. "1.2.0" compared with
        // "1.2" gives 1 even though the extra segment is zero.
        if (i < vals1.length) {
            return 1;
        } else if (i == vals1.length && i == vals2.length) {
            return 0;
        } else {
            return -1;
        }
    }


}

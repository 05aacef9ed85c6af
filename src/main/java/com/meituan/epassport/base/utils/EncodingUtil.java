/*
 * Checks that a string has no characters outside the Basic Multilingual Plane, such as emoji.
 */
package com.meituan.epassport.base.utils;

public class EncodingUtil {
    /**
     * 验证字符串编码是否是utf8，因为有的情况输入emoji会导致无法解析
     *
     * @param text text
     * @return true为utf-8，否则为其他编码
     */
    public static boolean validateUtf8(String text) {
        // Null or empty input counts as valid.
        if (text == null || text.length() == 0) {
            return true;
        }
        String filterText = filterUtf8mb4(text);
        // Any removed character makes the strings differ: "a" followed by U+1F600 filters to "a",
        // so the method returns false.
        return text.equals(filterText);
    }

    private static String filterUtf8mb4(String input) {
        StringBuilder sb = new StringBuilder(input.length());
        for (int offset = 0; offset < input.length(); offset++) {
            int codePoint = input.codePointAt(offset);
            // Code points of 0xFFFF and above are dropped; because the comparison is strict,
            // U+FFFF itself is dropped too.
            if (codePoint < 0xFFFF) {
                sb.appendCodePoint(codePoint);
            } else {
                // 跳过代理对的第二个字符
                offset++;
            }
        }
        return sb.toString();
    }
}

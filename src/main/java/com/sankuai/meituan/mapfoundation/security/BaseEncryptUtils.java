/*
 * Holds the helpers shared by the AES utilities: Base64 encoding and decoding without line breaks,
 * and secretKey, which turns any string into a 32-character key string. secretKey pads a short
 * string with '0' or cuts a long one down to 32 characters, then swaps its two 16-character
 * halves. The two rightPad overloads do the padding and call each other: the char version switches
 * to the string version for more than 8192 pads, and the string version switches back for a
 * single-character pad.
 */
package com.sankuai.meituan.mapfoundation.security;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Arrays;

/**
 * 加解密工具基本处理
 */
public final class BaseEncryptUtils {

    private static final int KEY_LENGTH = 32;

    private BaseEncryptUtils() {
    }

    static String base64Encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    static byte[] base64Decode(final String base64) {
        return TextUtils.isEmpty(base64) ? null : Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * 适用于AES 密钥处理
     */
    public static String secretKey(final String key32) {
        if (TextUtils.isEmpty(key32)) {
            // Null or empty input returns an empty string instead of a padded key.
            return "";
        }
        final int keyLength = key32.length();
        String key;
        if (keyLength < KEY_LENGTH) {
            key = rightPad(key32, KEY_LENGTH, '0');
        } else if (keyLength > KEY_LENGTH) {
            key = key32.substring(0, KEY_LENGTH);
        } else {
            key = key32;
        }
        // Example: "abc" is padded to "abc" followed by 29 zeros; after the swap, the result is 16
        // zeros, then "abc", then 13 zeros.
        return key.substring(KEY_LENGTH / 2) + key.substring(0, KEY_LENGTH / 2);
    }

    /**
     * 在字符串右侧填充字符达到一个总大小
     */
    private static String rightPad(final String str, final int size, final char padChar) {
        if (str == null) {
            return null;
        }
        final int pads = size - str.length();
        if (pads <= 0) {
            return str; // returns original String when possible
        }
        // For more than 8192 pads the work moves to the string overload. There the
        // single-character shortcut applies only up to 8192 pads, so the loop does the fill and
        // the calls cannot recurse without end.
        if (pads > 8192) {
            return rightPad(str, size, String.valueOf(padChar));
        }
        final char[] padArr = new char[pads];
        Arrays.fill(padArr, padChar);
        return str.concat(new String(padArr));
    }

    /**
     * 在字符串右侧填充字符串值以达到给定大小
     */
    private static String rightPad(final String str, final int size, String padStr) {
        if (str == null) {
            return null;
        }
        // A null or empty pad string falls back to a single space.
        if (TextUtils.isEmpty(padStr)) {
            padStr = " ";
        }
        final int padLen = padStr.length();
        final int strLen = str.length();
        final int pads = size - strLen;
        if (pads <= 0) {
            return str;
        }
        if (padLen == 1 && pads <= 8192) {
            return rightPad(str, size, padStr.charAt(0));
        }
        // An exact fit appends the pad string once, a shorter need cuts it, and a longer need
        // repeats it cyclically; for example, pad "ab" with 5 pads gives "ababa".
        if (pads == padLen) {
            return str.concat(padStr);
        } else if (pads < padLen) {
            return str.concat(padStr.substring(0, pads));
        } else {
            final char[] padding = new char[pads];
            final char[] padChars = padStr.toCharArray();
            for (int i = 0; i < pads; i++) {
                padding[i] = padChars[i % padLen];
            }
            return str.concat(new String(padding));
        }
    }
}

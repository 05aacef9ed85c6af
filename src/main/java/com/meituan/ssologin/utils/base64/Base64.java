package com.meituan.ssologin.utils.base64;

/**
 * Base64 (RFC 2045 alphabet, padded, no line breaks).
 */
public class Base64 {

    public static String encodeBase64String(byte[] binaryData) {
        return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
    }
}

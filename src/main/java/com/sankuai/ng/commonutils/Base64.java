package com.sankuai.ng.commonutils;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        if (source == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Decodes s; white space is ignored. Returns null for null input.
     */
    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}

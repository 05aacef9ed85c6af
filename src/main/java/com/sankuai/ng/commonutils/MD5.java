/*
 * Fetches an MD5 MessageDigest on each call and turns its 16-byte hash into text.
 */
package com.sankuai.ng.commonutils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * The MD5 digest of data as 32 lowercase hex digits.
     */
    public static String digest(byte[] data) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xf drops the sign extension: byte 0xAB (-85) gives nibbles 0xa then
            // 0xb, so "ab".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}

/*
 * Hashes bytes with MD5 and returns the 16 raw digest bytes, not text.
 */
package com.meituan.ssologin.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of raw bytes.
 */
public final class MD5 {
    private MD5() {
    }

    public static byte[] getRawDigest(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider becomes an unchecked IllegalStateException, so callers need
            // no checked catch.
            throw new IllegalStateException(e);
        }
    }
}

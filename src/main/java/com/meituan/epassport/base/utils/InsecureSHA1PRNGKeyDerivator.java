package com.meituan.epassport.base.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives key bytes from a seed the way a seeded SHA-1 generator does: an output stream of SHA-1
 * blocks over the seed and a running block counter. The same seed always gives the same key, so
 * what AESUtil encrypted can be decrypted again. Weak: use it only for local, low-value data.
 */
public class InsecureSHA1PRNGKeyDerivator {

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        byte[] key = new byte[keySizeInBytes];
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] state = sha1.digest(seed);
            int offset = 0;
            long counter = 0;
            while (offset < keySizeInBytes) {
                sha1.update(state);
                for (int i = 0; i < 8; i++) {
                    sha1.update((byte) (counter >>> (8 * i)));
                }
                byte[] block = sha1.digest();
                int n = Math.min(block.length, keySizeInBytes - offset);
                System.arraycopy(block, 0, key, offset, n);
                offset += n;
                counter++;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
        return key;
    }
}

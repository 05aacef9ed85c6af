// Stand-in for the Sankuai NG cipher library's RC4: the RC4 stream cipher (the same keystream encrypts and
// decrypts), keys taken as UTF-8 text or raw bytes.
package com.sankuai.ng.common.cipher.rc4;

import java.nio.charset.Charset;

public final class RC4 {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private RC4() {
    }

    public static byte[] encry_RC4_byte(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return crypt(data.getBytes(UTF_8), key.getBytes(UTF_8));
    }

    /**
     * @param copy kept for the library's signature; the input array is never changed either way.
     */
    public static byte[] decry_RC4(byte[] data, String key, boolean copy) {
        if (data == null || key == null) {
            return null;
        }
        return crypt(data, key.getBytes(UTF_8));
    }

    public static byte[] decry_RC4(byte[] data, byte[] key, boolean copy) {
        if (data == null || key == null) {
            return null;
        }
        return crypt(data, key);
    }

    private static byte[] crypt(byte[] input, byte[] key) {
        if (key.length == 0) {
            throw new IllegalArgumentException("empty RC4 key");
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[input.length];
        for (int k = 0, i = 0, j = 0; k < input.length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (input[k] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}

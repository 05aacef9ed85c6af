/*
 * Scrambles text by XORing its bytes with a repeating key and wraps the result in Base64; decode
 * reverses this because XOR with the same key restores each byte.
 */
package com.dianping.horai.localconnect.core;

import android.util.Base64;

import java.io.IOException;

public class EncodeUtil {
    public static String encode(String source, String key) {
        byte[] textBytes = source.getBytes();
        byte[] keyBytes = key.getBytes();
        byte[] crypBytes = xorByteArray(textBytes, keyBytes);
        return Base64.encodeToString(crypBytes, Base64.DEFAULT);
    }

    public static String decode(String base64KeyStr, String key) throws IOException {
        byte[] keyBytes = key.getBytes();
        byte[] base64Array = Base64.decode(base64KeyStr, Base64.DEFAULT);
        byte[] decryptBytes = xorByteArray(base64Array, keyBytes);
        return new String(decryptBytes, "utf-8");
    }

    private static byte[] xorByteArray(byte[] aBytes, byte[] bBytes) {
        int bLen = bBytes.length;
        byte[] cBytes = new byte[aBytes.length];
        for (int i = 0; i < aBytes.length; i++) {
            // The key repeats by index modulo its length: with a 2-byte key, text bytes 0 to 4 use
            // key bytes 0, 1, 0, 1, 0.
            cBytes[i] = (byte) (aBytes[i] ^ bBytes[i % bLen]);
        }
        return cBytes;
    }
}

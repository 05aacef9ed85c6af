package com.sankuai.ng.commonutils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of text, Base64 encoded. The key is the one shared with the server;
 * it does not come with this code and is set with setKey. Without a key encrypt throws, so no
 * token is made.
 */
public class AESUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static volatile byte[] sKey;

    public static void setKey(byte[] key) {
        sKey = key == null ? null : key.clone();
    }

    public static String encrypt(String content) throws Exception {
        if (sKey == null || sKey.length == 0) {
            throw new IllegalStateException("AES key not set");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey, "AES"));
        return Base64.encodeBytes(cipher.doFinal(content.getBytes(UTF8)));
    }
}

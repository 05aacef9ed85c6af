/*
 * Encrypts a string into Base64 text and decrypts it back with AES in ECB mode and PKCS5 padding,
 * using the bytes of the key string directly as the AES key. Each public method checks for empty
 * input and then hands off to a private worker that builds the Cipher. Base64 work goes through
 * BaseEncryptUtils: the result is encoded after encryption, and the input is decoded before
 * decryption. Any exception inside a worker is printed and turned into a null result.
 */
package com.sankuai.meituan.mapfoundation.security;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * 进行数据的加密解密
 * 算法 / 模式 / 填充
 */
public final class AESECBUtils {

    // AES是加密方式 ECB是工作模式 PKCS5Padding是填充模式
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    private AESECBUtils() {
    }

    /**
     * Returns null for null or empty data; a null from the worker also becomes null, because
     * base64Encode passes null through.
     */
    public static String aesEncrypt(final String data, final String key) {
        return TextUtils.isEmpty(data) ? null : BaseEncryptUtils.base64Encode(aesEncryptToBytes(data, key));
    }

    private static byte[] aesEncryptToBytes(final String data, final String key) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);

            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // The key string's bytes must be 16, 24 or 32 long; any other length makes init throw,
            // and the catch below turns that into null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String aesDecrypt(final String data, final String key) {
        // Base64 decoding runs outside the worker's try block, so malformed Base64 reaches the
        // caller as an exception instead of null.
        return TextUtils.isEmpty(data) ? null : aesDecryptByBytes(BaseEncryptUtils.base64Decode(data), key);
    }

    private static String aesDecryptByBytes(final byte[] data, final String key) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);

            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            byte[] result = cipher.doFinal(data);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

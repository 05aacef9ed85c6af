/*
 * Encrypts and decrypts strings with AES in GCM mode without padding, using unwrapped Base64 text
 * as the outer form. Each call first turns the secret into a 32-character string with
 * BaseEncryptUtils.secretKey, and that string's UTF-8 bytes go to the private init helper. encrypt
 * and decrypt are inverses, and getDecryptMsg only forwards to decrypt. Unlike the ECB utility,
 * failures are thrown to the caller instead of being turned into null.
 */
package com.sankuai.meituan.mapfoundation.security;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM
 */
public final class AESGCMUtils {

    private static final String AES = "AES";
    private static final String AES_CIPHER_GCM_NO_PADDING = "AES/GCM/NoPadding";

    private AESGCMUtils() {
    }

    private static String base64Encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] base64Decode(final String base64) {
        return TextUtils.isEmpty(base64) ? null : Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * Builds a fresh Cipher on each call with a 128-bit tag; in decrypt mode doFinal checks the
     * tag and throws if the data or the secret does not match. An ASCII secret gives 32 bytes,
     * which is an AES-256 key. Non-ASCII characters take more than one UTF-8 byte, which makes the
     * key length invalid, so init throws.
     */
    private static byte[] init(final byte[] input, final byte[] secretBytes, final int mode)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        final SecretKeySpec secretKeySpec = new SecretKeySpec(secretBytes, AES);
        final GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, secretBytes);
        final Cipher cipher = Cipher.getInstance(AES_CIPHER_GCM_NO_PADDING);
        cipher.init(mode, secretKeySpec, gcmParameterSpec);
        return cipher.doFinal(input);
    }

    public static String getDecryptMsg(final String data, final String secret) throws Exception {
        return decrypt(data, secret);
    }

    /**
     * A null data string throws NullPointerException before any crypto work is done.
     */
    public static String encrypt(final String data, final String secret) throws Exception {
        return base64Encode(init(data.getBytes(StandardCharsets.UTF_8), BaseEncryptUtils.secretKey(secret).getBytes(StandardCharsets.UTF_8), Cipher.ENCRYPT_MODE));
    }

    public static String decrypt(final String encodeStr, final String secret) throws Exception {
        // A null or empty input decodes to null, and Cipher rejects a null input buffer, so this
        // throws instead of returning null.
        final byte[] decodeStr = base64Decode(encodeStr);
        final byte[] backBytes = init(decodeStr, BaseEncryptUtils.secretKey(secret).getBytes(StandardCharsets.UTF_8), Cipher.DECRYPT_MODE);
        return new String(backBytes, StandardCharsets.UTF_8);
    }
}

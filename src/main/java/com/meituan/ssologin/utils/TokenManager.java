/*
 * Turns strings into Base64 AES/CBC ciphertext and back. Both directions build a fresh Cipher from
 * the same derived key and IV, so text encrypted by one instance decrypts with any other. Empty
 * input and any failure both yield an empty string, so an empty result covers both cases.
 */
package com.meituan.ssologin.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the tgc and sso ids before they go to QuickPreferences, and decrypts them on the
 * way back (AES/CBC with a key derived from a fixed seed). Returns "" when it can't.
 */
public class TokenManager {
    private static final String SEED = "com.meituan.ssologin.token";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public String encrypt(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Utils.logi("TokenManager", "encrypt failed: " + e);
            return "";
        }
    }

    public String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE);
            // Bad Base64 or a padding mismatch throws inside the try, is logged, and ends as an
            // empty string.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            Utils.logi("TokenManager", "decrypt failed: " + e);
            return "";
        }
    }

    private Cipher cipher(int mode) throws Exception {
        // The SHA-256 digest of the seed is 32 bytes: the first 16 become the AES-128 key and the
        // last 16 the IV, so both are identical on every call.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes("UTF-8"));
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        System.arraycopy(digest, 16, iv, 0, 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

/*
 * Encrypts and decrypts strings with AES under a key derived from a password string, and carries
 * the ciphertext as uppercase hex. Both public methods first derive the key bytes with
 * InsecureSHA1PRNGKeyDerivator and pass them to the private Cipher helpers. They then convert
 * between bytes and hex with toHex, toByte and appendHex.
 */
package com.meituan.epassport.base.utils;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final String ALGORITHM = "AES";
    private static final String HEX = "0123456789ABCDEF";
    public static final String TAG = "AESUtil";
    public static final String key = "Epassport";

    /**
     * Null or empty data returns an empty string. Any cipher failure is printed and returns null,
     * so callers see one of three outcomes: hex, empty or null. The string's bytes use the
     * platform default charset.
     */
    public static String encrypt(String pwd, String data) {
        if(TextUtils.isEmpty(data)){
            return "";
        }

        SecretKey sKey = AESUtil.deriveKeyInsecurely(pwd, 32);
        // The raw bytes of the derived key, passed as the key argument of the private encrypt.
        byte[] iv = sKey.getEncoded();

        String result = null;
        try {
            result = AESUtil.toHex(encrypt(iv, data.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like encrypt in reverse. Null or empty hex returns an empty string, while malformed
     * hex or a wrong password is caught and returns null.
     */
    public static String decrypt(String pwd, String hex) {
        if(TextUtils.isEmpty(hex)){
            return "";
        }

        SecretKey sKey = AESUtil.deriveKeyInsecurely(pwd, 32);
        byte[] iv = sKey.getEncoded();

        String result = null;
        try {
            byte[] toByte = AESUtil.toByte(hex);
            result = new String(AESUtil.decrypt(iv, toByte));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static SecretKey deriveKeyInsecurely(String password, int length) {
        // A null password throws NullPointerException here, outside the try blocks of both public
        // methods.
        final byte[] passwordBytes = password.getBytes();
        final byte[] insecurePseudoRandomKey = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(passwordBytes, length);

        return new SecretKeySpec(insecurePseudoRandomKey, ALGORITHM);
    }

    private static byte[] encrypt(final byte[] key, final byte[] clear) throws Exception {
        final SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        // "AES" is ECB, which takes no IV (the JVM's provider refuses one).
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(final byte[] key, final byte[] encrypted) throws Exception {
        final SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        // "AES" is ECB, which takes no IV (the JVM's provider refuses one).
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        return (cipher.doFinal(encrypted));
    }

    private static String toHex(String txt) {
        return AESUtil.toHex(txt.getBytes());
    }

    private static byte[] toByte(String hexString) throws NumberFormatException {
        // Each pair of hex digits becomes one byte: "7F" gives 127, and "A7" gives -89 after the
        // cast to byte. A trailing odd digit is ignored, and a pair that is not hex throws
        // NumberFormatException.
        final byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }

        return bytes;
    }

    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        final StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            AESUtil.appendHex(result, buf[i]);
        }

        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Writes the high nibble, then the low nibble. The & 0x0F drops sign extension, so byte
        // -89 (0xA7) gives 'A' then '7'.
        sb.append(AESUtil.HEX.charAt((b >> 4) & 0x0F)).append(AESUtil.HEX.charAt((b & 0x0F)));
    }

}

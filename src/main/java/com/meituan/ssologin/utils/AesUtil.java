/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, deriving a 128-bit key from a seed
 * string through a seeded SHA1PRNG and carrying ciphertext as Base64 text. The public encrypt and
 * decrypt both derive their key through getRawKey, so data round-trips only when both sides use
 * the same seed. passwordEncrypt works apart from them: ECB mode, the key string's bytes as key,
 * and another Base64 helper. generateKey and toByte convert between random bytes and uppercase
 * hex.
 */
package com.meituan.ssologin.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 */
public class AesUtil {

    private static final String AES = "AES";

    private static final String AES_ALGORITHM = "AES";

    private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

    private static final String SHA1PRNG = "SHA1PRNG";

    private static final String CHAR_ENCODING = "UTF-8";

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5PADDING";

    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    
    /**
     * Two hex digits per byte, so 20 bytes give 40 characters; null gives an empty string.
     */
    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // The 0x0f mask undoes sign extension of negative bytes: for (byte)0xAF, (b >> 4) & 0x0f =
        // 0x0A and b & 0x0f = 0x0F, giving "AF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Returns 20 random bytes as 40 hex characters, or null if SHA1PRNG cannot be obtained.
     */
    public static String generateKey()
    {
        SecureRandom localSecureRandom = null;
        try {
            localSecureRandom = SecureRandom.getInstance(SHA1PRNG);
            byte[] arrayOfByte = new byte[20];
            localSecureRandom.nextBytes(arrayOfByte);
            return toHex(arrayOfByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The seed is set before the generator produces any output and then drives kgen.init for a
     * 128-bit key; on API 17 and above the generator comes from CryptoProvider.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        SecureRandom sr = null;
        if (Build.VERSION.SDK_INT >= 17) {
            sr = SecureRandom.getInstance(SHA1PRNG, new CryptoProvider());
        } else {
            sr = SecureRandom.getInstance(SHA1PRNG);
        }
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    /**
     * Null or empty input is returned unchanged; otherwise the Base64 is decoded, decrypted and
     * read with the platform default charset. Any failure, such as a padding error from a wrong
     * seed, returns null.
     */
    public static String decrypt(String seed, String encryptedRawData)  {
        if (TextUtils.isEmpty(encryptedRawData)) {
            return encryptedRawData;
        }
        String decryptRawData = null;
        try {
            byte[] result = decrypt(seed,
                    Base64.decode(encryptedRawData, Base64.DEFAULT));
            decryptRawData = new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptRawData;
    }

    private static byte[] decrypt(String seed, byte[] encryptedData)
            throws Exception {
        byte[] raw = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);

        // cipher.getBlockSize() zero bytes, 16 for AES, the same IV the encrypt methods build, so
        // no IV travels with the ciphertext.
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        byte[] decrypted = cipher.doFinal(encryptedData);
        return decrypted;
    }

    /**
     * Mirrors decrypt: null or empty input comes back unchanged, failures return null, and
     * Base64.DEFAULT wraps long output with line breaks.
     */
    public static String encrypt(String seed, String rawData) {
        if (TextUtils.isEmpty(rawData)) {
            return rawData;
        }
        String result = null;
        try {
            byte[] rawBytes = rawData.getBytes();
            byte[] encryptBytes = encrypt(seed, rawBytes);
            result = Base64.encodeToString(encryptBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The key string's bytes are the AES key directly, so they must number 16, 24 or 32; any
     * exception, including a null argument or bad key length, returns null.
     */
    public static String passwordEncrypt(String password,String key){
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            byte[] srcBytes = password.getBytes(CHAR_ENCODING);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            return com.meituan.ssologin.utils.base64.Base64.encodeBase64String(cipher.doFinal(srcBytes));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] encrypt(byte[] seed, byte[] rawData) throws Exception {
        // Unlike the String-seed overload, seed is the key itself and must be 16, 24 or 32 bytes.
        SecretKeySpec skeySpec = new SecretKeySpec(seed, AES_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        byte[] encrypted = cipher.doFinal(rawData);
        return encrypted;
    }

    /**
     * Inverse of toHex: "0AFF" gives {0x0A, (byte)0xFF}, since Integer.valueOf("FF", 16) is 255
     * and byteValue wraps it to -1; an odd trailing character is ignored.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    private static byte[] encrypt(String seed, byte[] rawData) throws Exception {
        byte[] raw = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        byte[] encrypted = cipher.doFinal(rawData);
        return encrypted;
    }


    /**
     * Registers SHA1PRNG under a provider named Crypto, mapped to the named implementation class;
     * getRawKey uses it on API 17 and above.
     */
    static final class CryptoProvider extends Provider {

        CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG","org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }

}

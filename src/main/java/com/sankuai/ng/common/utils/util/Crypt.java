/*
 * Wraps one encrypting and one decrypting javax.crypto Cipher, built either from raw AES key bytes
 * or from two separate keys. The byte methods return null on any failure, and the string methods
 * convert between UTF-8 text and Base64 ciphertext, handing the input back when a step fails. Each
 * instance Cipher is locked during doFinal because a Cipher is stateful. Static helpers create RSA
 * key pairs and random AES key bytes, build RSA keys from modulus and exponent bytes, and run
 * one-shot encode or decode with a fresh Cipher.
 */
package com.sankuai.ng.common.utils.util;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.utils.util.io.AccessOut;
import com.sankuai.ng.commonutils.Base64;
import com.sankuai.ng.commonutils.IOUtils;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密数据类。
 *
 */
public class Crypt {
    private static String TAG = "Crypt";

    // 加解密器
    private Cipher enc, dec;

    /**
     * Shared by the key generators so random values come from one SecureRandom.
     */
    private static final Random random = new SecureRandom();

    // cipher transformation methods
    public static final String METHOD_AES = "AES/ECB/PKCS5Padding", METHOD_RSA = "RSA/ECB/PKCS1Padding";

    /**
     * 构造函数。
     *
     * @param seed
     */
    public Crypt(byte[] seed) {
        this(seed, METHOD_AES);
    }

    /**
     * 构造函数。
     *
     * @param seed
     */
    public Crypt(byte[] seed, String method) {
        // The key is always built as AES whatever method is passed, and SecretKeySpec sits outside
        // the try, so a null or empty seed throws to the caller. If Cipher setup fails, the
        // failure is only logged and the fields stay null.
        final SecretKeySpec key = new SecretKeySpec(seed, "AES");
        try {
            enc = Cipher.getInstance(method);
            dec = Cipher.getInstance(method);
            dec.init(Cipher.DECRYPT_MODE, key);
            enc.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            LogHelper.e(TAG, e);
        }
    }

    /**
     * 构造函数。
     *
     * @param ekey
     * @param dkey
     */
    public Crypt(Key ekey, Key dkey, String method) {
        // Either key may be null, which leaves that direction unset; for example, a public key
        // alone gives an encrypt-only instance.
        try {
            if (ekey != null) {
                enc = Cipher.getInstance(method);
                enc.init(Cipher.ENCRYPT_MODE, ekey);
            }
            if (dkey != null) {
                dec = Cipher.getInstance(method);
                dec.init(Cipher.DECRYPT_MODE, dkey);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e);
        }
    }

    /**
     * 使用预定义格式编码
     *
     * @param data
     * @return
     */
    public byte[] encrypt(byte[] data) {
        try {
            // Locking on the shared Cipher keeps concurrent callers from mixing their data in one
            // doFinal. If enc was never set, the resulting exception is caught and null is
            // returned.
            synchronized (enc) {
                return enc.doFinal(data);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e);
        }
        return null;
    }

    /**
     * 使用预定义格式编码
     *
     * @param data
     * @param off
     * @param len
     * @return
     */
    public byte[] encrypt(byte[] data, int off, int len) {
        try {
            synchronized (enc) {
                return enc.doFinal(data, off, len);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e);
        }
        return null;
    }

    /**
     * 使用预定义格式解码
     *
     * @param data
     * @return
     */
    public byte[] decrypt(byte[] data) {
        try {
            // Unlike encryption, any failure here, including bad padding from a wrong key, is
            // swallowed without logging and gives null.
            synchronized (dec) {
                return dec.doFinal(data);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 使用预定义格式解码
     *
     * @param data
     * @param off
     * @param len
     * @return
     */
    public byte[] decrypt(final byte[] data, final int off, final int len) {
        try {
            synchronized (dec) {
                return dec.doFinal(data, off, len);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 使用预定义格式解码字符串
     *
     * @param str 指定为base64编码的字符串
     * @return
     */
    public String decrypt(String str) {
        // Returns the original string if it is null or if Base64 decoding, decryption or UTF-8
        // conversion fails.
        if (str == null) return str;
        final byte[] data = Base64.decode(str);
        if (data == null) return str;
        final byte[] res = decrypt(data);
        if (res == null) return str;
        try {
            str = new String(res, "UTF-8");
        } catch (Throwable e) {
        }
        return str;
    }

    /**
     * 使用预定义格式编码字符串
     *
     * @param str
     * @return 返回base64编码的字符串
     */
    public String encrypt(String str) {
        try {
            // The result is Base64 text of the ciphertext; any throwable returns the input
            // unchanged.
            if (str == null) return str;

            final byte[] res = encrypt(str.getBytes("UTF-8"));
            return Base64.encodeBytes(res);
        } catch (Throwable e) {
        }
        return str;
    }

    /**
     * Prints each byte as a space and two lowercase hex digits, then "  len=n"; for example, bytes
     * 0x0A and 0xFF give " 0a ff  len=2". Masking with 0xFF keeps negative bytes from
     * sign-extending.
     */
    private static String toHex(byte[] buf) {
        final StringBuilder sb = new StringBuilder(buf.length * 2 + 8);
        for (final byte b : buf) {
            final String s = Integer.toHexString(b & 0xFF);
            sb.append(" ");
            if (s.length() < 2)
                sb.append('0');
            sb.append(s);
        }
        sb.append("  len=").append(buf.length);
        return sb.toString();
    }

    /**
     * Same format starting at index m; the reported length is buf.length - m.
     */
    public static String toHex(byte[] buf, int m) {
        final StringBuilder sb = new StringBuilder(buf.length * 2 + 8);
        final int len = buf.length;
        for (int n = m; n < len; ++n) {
            final byte b = buf[n];
            final String s = Integer.toHexString(b & 0xFF);
            sb.append(" ");
            if (s.length() < 2)
                sb.append('0');
            sb.append(s);
        }
        sb.append("  len=").append(buf.length - m);
        return sb.toString();
    }

    /**
     * Round-trips a string through encrypt and decrypt, logging the hex ciphertext and the elapsed
     * milliseconds.
     */
    private static void test(Crypt crypt, String str) {
        byte[] data1 = str.getBytes();
        LogHelper.i(TAG, "加密前：" + str + " len=" + data1.length);
        long t = System.currentTimeMillis();
        data1 = crypt.encrypt(data1, 0, data1.length);
        LogHelper.i(TAG, "加密数据：" + toHex(data1) + " len=" + data1.length + "  time=" + (System.currentTimeMillis() - t));
        data1 = crypt.decrypt(data1);
        if (data1 != null) {
            LogHelper.i(TAG, "解密后：" + new String(data1) + " len=" + data1.length + "  time=" + (System.currentTimeMillis() - t));
        } else {
            LogHelper.i(TAG, "解密失败");
        }
    }

    private static void test2(Crypt crypt, String str) {
        byte[] data1 = str.getBytes();
        LogHelper.i(TAG, "加密前：" + str + " len=" + data1.length);
        long t = System.currentTimeMillis();
        data1 = crypt.encrypt(data1, 0, data1.length);
        LogHelper.i(TAG, "加密数据：" + toHex(data1) + " len=" + data1.length + "  time=" + (System.currentTimeMillis() - t));
        data1 = crypt.decrypt(data1);
        if (data1 != null) {
            LogHelper.i(TAG, "解密后：" + new String(data1) + " len=" + data1.length + "  time=" + (System.currentTimeMillis() - t));
        } else {
            LogHelper.i(TAG, "解密失败");
        }
    }

    /**
     * Seeds a fresh SecureRandom with two longs from the shared generator, then creates a 2048-bit
     * RSA pair; returns null on failure.
     */
    public static KeyPair genRsaKey() {
        AccessOut out = new AccessOut(16);
        try {
            final KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            final SecureRandom random = new SecureRandom();
            out.writeLong(Crypt.random.nextLong());
            out.writeLong(Crypt.random.nextLong());
            random.setSeed(out.getBuf());
            keyGen.initialize(2048, random);
            return keyGen.generateKeyPair();
        } catch (Exception e) {
            LogHelper.e(TAG, e);
            return null;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Serializes two random longs into a pooled buffer and returns its bytes; null if writing
     * fails.
     */
    public static byte[] genAesKey() {
        AccessOut out = AccessOut.getFromPool();
        try {
            out.writeLong(random.nextLong());
            out.writeLong(random.nextLong());
            return out.toByteArray();
        } catch (Throwable e) {
        } finally {
            IOUtils.close(out);
        }
        return null;
    }

    /**
     * @param mod
     * @return
     */
    public static PublicKey getPublicKey(byte[] mod) {
        // BigInteger reads the bytes as big-endian two's complement, so a first byte of 0x80 or
        // above makes the modulus negative unless a leading zero byte is present. The public
        // exponent is fixed, so only the modulus is supplied.
        final BigInteger modBig = new BigInteger(mod);
        final BigInteger exp = new BigInteger("65537");
        try {
            final RSAPublicKeySpec pkSpec = new RSAPublicKeySpec(modBig, exp);
            return KeyFactory.getInstance("RSA").generatePublic(pkSpec);
        } catch (Exception e) {
            LogHelper.e(TAG, e);
            return null;
        }
    }

    /**
     * @param mod
     * @param exp
     * @return
     */
    public static PrivateKey getPrivateKey(byte[] mod, byte[] exp) {
        // Same sign rule for both arrays; any failure returns null without logging.
        final BigInteger modBig = new BigInteger(mod);
        final BigInteger expBig = new BigInteger(exp);
        try {
            final RSAPrivateKeySpec pkSpec = new RSAPrivateKeySpec(modBig, expBig);
            return KeyFactory.getInstance("RSA").generatePrivate(pkSpec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates and initializes a new Cipher per call and, unlike the instance methods, lets
     * exceptions propagate.
     */
    public static byte[] encode(String method, Key key, byte[] data) throws Exception {
        final Cipher cipher = Cipher.getInstance(method);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static byte[] decode(String method, Key key, byte[] data) throws Exception {
        final Cipher cipher = Cipher.getInstance(method);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}

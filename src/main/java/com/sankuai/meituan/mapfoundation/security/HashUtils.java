/*
 * Computes message digests of strings or bytes and renders them as hex text, with the algorithm
 * chosen by name; constants for SHA-256, SHA1 and MD5 are provided. The String overload encodes to
 * UTF-8 and hands off to the byte overload. That overload calls the private digest helper and
 * formats each byte as two hex digits, in upper or lower case, optionally joined by a separator.
 * An unknown algorithm name is logged through LogCenter and gives an empty digest, so the hex
 * result is an empty string.
 */
package com.sankuai.meituan.mapfoundation.security;

import android.text.TextUtils;

import com.sankuai.meituan.mapfoundation.logcenter.LogCenter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash加密工具，常用的加密算法包括MD5、SHA。
 * MD5加密是不可逆的，即加密之后不能解密，多次调用MD5加密结果都是一样的。
 * 优势：
 * 1、算法公开，计算非常快，实现简单；
 * 2、只要输入不变多次输出结果都一样
 * 劣势：
 * 1、无法解密
 * 2、有可能存在Hash冲突。即两个不同的输入有可能有同样的输出，但是碰撞极难被人为计算出来。
 */
public final class HashUtils {
    // Secure Hash Standard 安全散列标准
    public static final String SHA256 = "SHA-256"; // 高难度
    public static final String SHA1 = "SHA1"; // 中难度
    // 因算法复杂度低已经被破解
    public static final String MD5 = "MD5"; // 低难度

    private HashUtils() {
    }

    /**
     * hash 加密处理
     *
     * @param data       需要hash的数据
     * @param hashName   算法名字
     * @param separator  每个字节的16进制值之间的拼接符
     * @param isUpHashed 指定返回的hash值是否为大写
     * @return 16进制表示的hash值
     */
    public static String hash(final String data, final String hashName, final String separator, final boolean isUpHashed) {
        // A null String throws NullPointerException here, before the null check in the byte
        // overload can run.
        return hash(data.getBytes(StandardCharsets.UTF_8), hashName, separator, isUpHashed);
    }

    public static String hash(final byte[] data, final String hashName, final String separator, final boolean isUpHashed) {
        if (data == null) {
            return "";
        }
        final byte[] b = hash(data, hashName);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Negative bytes are formatted as unsigned values, so byte -1 prints as "ff", or as
            // "FF" in upper case.
            builder.append(String.format(isUpHashed ? "%02X" : "%02x", b[i]));
            // The separator goes only between bytes, never at the end: with ":" the output looks
            // like "ab:cd:ef". A null or empty separator joins the digits directly.
            if (i < b.length - 1 && !TextUtils.isEmpty(separator)) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    private static byte[] hash(final byte[] data, final String hashName) {
        try {
            // 获得完成hash加密算法的对象
            final MessageDigest messageDigest = MessageDigest.getInstance(hashName);
            // 指定需要被加密的字节数组
            messageDigest.update(data);
            // 计算结果
            return messageDigest.digest();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
            LogCenter.recordLog(e.getMessage());
        }
        // Reached only after an unknown algorithm; the empty array makes the caller's loop produce
        // "".
        return new byte[0];
    }
}

/*
 * Builds a validation string by joining the input with a salt, digesting it, keeping a short
 * prefix of the digest and encrypting that prefix; an exception at any step yields an empty
 * string.
 */
package com.dianping.horai.nextmodule.util;

import android.text.TextUtils;

import com.sankuai.ng.commonutils.AESUtils;
import com.sankuai.ng.commonutils.MD5;

public class AccountHelper {
    private static final String TAG = "AccountHelper";

    public static String createValidation(String str, String hashSalt) {
        try {
            return AESUtils.encrypt(md5((str + hashSalt) + ""));
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String str) {
        try {
            str = MD5.digest(str.getBytes());
            // Keeps at most nine characters. A 32-character digest becomes its first 9, and so
            // does a 10-character one, while a result shorter than 10 passes through whole.
            return TextUtils.isEmpty(str) ? str : str.length() >= 10 ? str.substring(0, 9) : str.substring(0, str.length());
        } catch (Exception e) {
            return "";
        }
    }



}

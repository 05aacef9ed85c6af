// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): lower-case hex MD5 of UTF-8 text.
package com.dianping.imagemanager.utils;

import com.dianping.nvnetwork.cache.MD5;

public class MD5Utils {
    public static String getStringMD5(String text) {
        return MD5.getMD5(text);
    }
}

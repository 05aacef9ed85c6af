/*
 * URL scheme strings: the app's own scheme, a share scheme written without "://", and
 * SAFE_SCHEMES, a prefix list including both plus web schemes.
 */
package com.meituan.epassport.base.constants;

public class EpassportIntentConstants {

    public static final String SCHEME = "merchant://";

    public static final String SHARE_SCHEME = "imeituan";

    public static final String[] SAFE_SCHEMES = {
            SCHEME, SHARE_SCHEME,
            "bizmeituan://",
            "dpmt://", "http://", "https://",
            "imhotel://", "mtdp://", "meituanxiaodai://",
            "horai_merchant://", "mapplet://"
    };
}

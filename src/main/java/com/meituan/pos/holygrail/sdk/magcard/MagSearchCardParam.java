/*
 * Key name for the timeout setting of a magnetic card search.
 */
package com.meituan.pos.holygrail.sdk.magcard;

public class MagSearchCardParam {
    public static final String TIMEOUT = "timeout";
}

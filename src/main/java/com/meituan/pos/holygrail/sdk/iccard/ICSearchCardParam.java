/*
 * Key name for the timeout setting of an IC card search.
 */
package com.meituan.pos.holygrail.sdk.iccard;

public class ICSearchCardParam {
    public static final String TIMEOUT = "timeout";
}

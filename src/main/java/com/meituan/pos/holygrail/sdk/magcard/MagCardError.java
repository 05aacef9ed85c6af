/*
 * Integer error codes for magnetic card reads, valued 105001 through 105004.
 */
package com.meituan.pos.holygrail.sdk.magcard;

public class MagCardError {
    public static final int ERROR_OTHERS = 105001;

    public static final int ERROR_NO_DATA = 105002;

    public static final int ERROR_NEED_RETRY = 105003;

    public static final int ERROR_INVALID = 105004;

}

/*
 * Unchecked exception holding an integer code, such as CODE_FORCE_BIND or CODE_UNKNOWN_ERROR, and
 * a message that defaults to an empty string when only a code is given.
 */
package com.dianping.horai.nextmodule.connect.exception;

public class DeviceSDKException extends RuntimeException {
    public static final int CODE_FORCE_BIND = 1;
    public static final int CODE_UNKNOWN_ERROR = 2;

    public final int code;
    public final String message;

    public DeviceSDKException(int code) {
        this.code = code;
        this.message = "";
    }

    public DeviceSDKException(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

/*
 * Unchecked exception that carries an integer code, such as the CODE_ constants, and its own
 * message field. The one-argument constructor sets that message to an empty string rather than
 * null.
 */
package com.dianping.horai.nextmodule.connect.exception;

public class ConnectionException extends RuntimeException {
    public static final int CODE_VERSION_NOT_MATCH = 1;
    public static final int CODE_UNKNOWN_ERROR = 2;
    public static final int CODE_IGNORE = 3;

    public final int code;
    public final String message;

    public ConnectionException(int code) {
        this.code = code;
        this.message = "";
    }

    public ConnectionException(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

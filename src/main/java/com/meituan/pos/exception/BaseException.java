/*
 * Checked exception that carries a string error code beside its message; code may be given as int,
 * and a BaseException cause may be chained.
 */
package com.meituan.pos.exception;

public class BaseException extends Exception {
    private String code;
    private String message;
    private BaseException cause;

    public BaseException(String code, String message) {
        // Message "timeout" and code "102106" give Throwable text "timeout: 102106", but
        // getMessage still returns "timeout".
        super(message + ": " + code);
        this.code = code;
        this.message = message;
    }

    public BaseException(int code, String message, BaseException cause) {
        // An int code 102106 becomes the string "102106" through concatenation.
        this((code + ""), message, cause);
    }

    public BaseException(String code, String message, BaseException cause) {
        super(message + ": " + code, cause);
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public BaseException getCause() {
        return cause;
    }
}

package com.dianping.titans.service;

/**
 * A failure of the offline bundle update, with its code (OffResManager.ERR_BUNDLE_*).
 */
public class SWException extends Exception {
    public final int code;

    public SWException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SWException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}

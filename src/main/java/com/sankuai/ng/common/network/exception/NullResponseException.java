package com.sankuai.ng.common.network.exception;

/**
 * The server answered with no response body.
 */
public class NullResponseException extends RuntimeException {
    public NullResponseException(String message) {
        super(message);
    }
}

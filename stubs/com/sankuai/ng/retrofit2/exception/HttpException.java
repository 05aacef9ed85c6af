// Stand-in for the Sankuai NG retrofit fork's HttpException: a response whose HTTP status is not 2xx.
package com.sankuai.ng.retrofit2.exception;

import com.sankuai.ng.retrofit2.Response;

public class HttpException extends RuntimeException {
    private final int code;
    private final String message;
    private final transient Response<?> response;

    public HttpException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
        this.message = response.message();
        this.response = response;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Response<?> response() {
        return response;
    }
}

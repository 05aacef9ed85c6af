/*
 * Turns any Throwable from a request into one ResponseException whose message is ready for
 * display. The message is picked by exception type, checked in a fixed order, and the original
 * error is kept as the cause.
 */
package com.meituan.ssologin.retrofit;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a failed request into a ResponseException carrying the text the screens show.
 */
public class NetExceptionHandler {

    public static ResponseException handleException(Throwable e) {
        // An error that is already wrapped passes through unchanged, so running it through here
        // twice keeps the first message.
        if (e instanceof ResponseException) {
            return (ResponseException) e;
        }
        String message;
        if (e instanceof HttpException) {
            // The HTTP status is embedded in the text, e.g. a 502 reply shows "(502)".
            message = "网络错误(" + ((HttpException) e).code() + ")，请稍后重试";
        } else if (e instanceof SocketTimeoutException) {
            message = "网络连接超时，请检查网络后重试";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            message = "网络连接失败，请检查网络后重试";
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            message = "数据解析错误";
        } else {
            // Fallback for any type not matched above.
            message = "可能遇到了未知的错误，请重试";
        }
        return new ResponseException(e, message);
    }

    public static class ResponseException extends Exception {
        private final String customMessage;

        public ResponseException(Throwable cause, String customMessage) {
            // customMessage is also the Exception message, so getMessage and getCustomMessage
            // return the same text.
            super(customMessage, cause);
            this.customMessage = customMessage;
        }

        public String getCustomMessage() {
            return customMessage;
        }
    }
}

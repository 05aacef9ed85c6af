// Stand-in for the Turbo JSON library's parse error.
package com.meituan.android.turbo.exceptions;

public class JsonParseException extends RuntimeException {
    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

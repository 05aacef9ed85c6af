// Stand-in for the Landi EPT SDK's com.landicorp.android.eptapi.exception.ReqeustException (the SDK's own spelling, kept beside RequestException).
package com.landicorp.android.eptapi.exception;

public class ReqeustException extends RequestException {
    public ReqeustException(String message) {
        super(message);
    }
}

// Stand-in for the Landi EPT SDK's com.landicorp.android.eptapi.exception.RequestException.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}

// Stand-in for the Landi EPT SDK's com.landicorp.android.eptapi.exception.ReloginException.
package com.landicorp.android.eptapi.exception;

public class ReloginException extends Exception {
    public ReloginException(String message) {
        super(message);
    }
}

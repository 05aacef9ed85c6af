// Stand-in for the Landi EPT SDK's com.landicorp.android.eptapi.exception.ServiceOccupiedException.
package com.landicorp.android.eptapi.exception;

public class ServiceOccupiedException extends Exception {
    public ServiceOccupiedException(String message) {
        super(message);
    }
}

// Stand-in for the Landi EPT SDK's com.landicorp.android.eptapi.exception.UnsupportMultiProcess.
package com.landicorp.android.eptapi.exception;

public class UnsupportMultiProcess extends Exception {
    public UnsupportMultiProcess(String message) {
        super(message);
    }
}

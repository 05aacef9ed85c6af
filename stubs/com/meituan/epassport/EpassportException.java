// Stand-in for the EPassport SDK's error passed to login screens: a message, or a wrapped cause.
package com.meituan.epassport;

public class EpassportException extends Exception {
    public EpassportException(String message) {
        super(message);
    }

    public EpassportException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}

// Stand-in for the EPassport SDK's error handed to screens: a message to show, and the cause (a ServerException or a network failure).
package com.meituan.epassport.base.error;

import android.text.TextUtils;

public class EpassportException extends Exception {
    public EpassportException(String message) {
        super(message);
    }

    public EpassportException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public EpassportException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Whether there is a message for the user. */
    public boolean isShow() {
        return !TextUtils.isEmpty(getMessage());
    }

    public String getShowMessage() {
        return getMessage();
    }
}

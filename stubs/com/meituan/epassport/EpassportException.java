// Stand-in for the EPassport SDK's error passed to login screens: a message to show, and the cause (a server error or a network failure).
package com.meituan.epassport;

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

    /** The message for logs: the shown message plus the cause, if any. */
    public String getPrintMessage() {
        return getCause() == null ? getMessage() : getMessage() + " (" + getCause() + ")";
    }
}

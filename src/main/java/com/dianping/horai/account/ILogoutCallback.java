/*
 * Reports a logout result: success, or failure with a code and message.
 */
package com.dianping.horai.account;

public interface ILogoutCallback {
    void onSuccess();

    void onFail(int code, String msg);
}

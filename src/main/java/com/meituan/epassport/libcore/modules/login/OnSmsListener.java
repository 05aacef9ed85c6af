package com.meituan.epassport.libcore.modules.login;

/**
 * Receives a tap on "send code" with the calling code and phone entered.
 */
public interface OnSmsListener {

    void onSendSmsClick(int interCode, String mobile);
}

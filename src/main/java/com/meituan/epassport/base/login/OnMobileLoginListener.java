package com.meituan.epassport.base.login;

/**
 * Receives the phone form's taps: send an SMS or voice code, or sign in.
 */
public interface OnMobileLoginListener {

    void onSendSmsClick(int interCode, String mobile);

    void onLoginClick(int interCode, String mobile, String countryCode, String smsCode);

    void onSendVoiceClick(int interCode, String mobile);
}

/*
 * Account-channel result callbacks shared by the login view and the account-and-phone verification
 * view, both of which extend this interface.
 */
package com.meituan.ssologin.view.api;

public interface IAccountChannelBaseView {
    //账号和验证方式
    boolean onThirdAccountForgetPass(String connectTicket) ;
    boolean onAccountChannelSuccess(String account, String channel, String clientId, String ssoId);
}

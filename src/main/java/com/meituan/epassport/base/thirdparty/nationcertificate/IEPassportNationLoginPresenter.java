/*
 * Declares a presenter for certificate sign-in: request the code, read the ticket code, sign in
 * with it plus phone and verify token, and follow the screen's visibility, pause and destroy.
 */
package com.meituan.epassport.base.thirdparty.nationcertificate;

public interface IEPassportNationLoginPresenter {

    void onHiddenChanged(boolean hidden);

    void onPause();

    void onDestroy();

    void requestThirdPlatformCode();

    String getTicketCode();

    void nationLogin(String ticketCode, String phone, String verifyToken);
}

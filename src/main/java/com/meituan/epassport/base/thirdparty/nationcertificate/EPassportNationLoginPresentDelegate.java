/*
 * Gives callers one nation-certificate login presenter type regardless of whether third-party
 * support is enabled. The master flag in ThirdPartyHelper, read once at construction, selects
 * either the registered implementation's presenter or a no-op fallback. The code request, ticket
 * lookup, login and lifecycle calls all forward to that presenter.
 */
package com.meituan.epassport.base.thirdparty.nationcertificate;

import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;

public class EPassportNationLoginPresentDelegate implements IEPassportNationLoginPresenter {


    private final IEPassportNationLoginPresenter presenter;

    /**
     * Reading the flag before fetching the interface avoids the IllegalStateException thrown when
     * no implementation is registered. The result is fixed for this delegate's lifetime.
     */
    public EPassportNationLoginPresentDelegate(IEPassportNationLoginView view) {

        if (ThirdPartyHelper.getShowThirdParty()) {
            presenter = ThirdPartyHelper.getThirdPartyInterface().getEPassportNationLoginPresenterInstance(view);
        } else {
            presenter = new NullPresenter();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        presenter.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
    }

    @Override
    public void requestThirdPlatformCode() {
        presenter.requestThirdPlatformCode();
    }

    @Override
    public String getTicketCode() {
        return presenter.getTicketCode();
    }

    @Override
    public void nationLogin(String ticketCode, String phone, String verifyToken) {
        presenter.nationLogin(ticketCode, phone, verifyToken);
    }


    private static class NullPresenter implements IEPassportNationLoginPresenter {

        @Override
        public void onHiddenChanged(boolean hidden) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void requestThirdPlatformCode() {

        }

        @Override
        public String getTicketCode() {
            // Returns null, so callers must check the ticket before using it in nationLogin.
            return null;
        }

        /**
         * Ignores the login request, so no result reaches the view.
         */
        @Override
        public void nationLogin(String ticketCode, String phone, String verifyToken) {

        }
    }
}

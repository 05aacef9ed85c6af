/*
 * Gives callers one WeChat login presenter type whether or not third-party support is enabled. The
 * constructor chooses once between the presenter built by the implementation registered in
 * ThirdPartyHelper and a no-op fallback. Every interface method then forwards unchanged to that
 * choice, including lifecycle calls such as onPause and onDestroy.
 */
package com.meituan.epassport.base.thirdparty.loginbywx;

import android.net.Uri;

import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;

public class EPassportWXLoginPresentDelegate implements IEPassportWXLoginPresenter {
    private final IEPassportWXLoginPresenter presenter;

    /**
     * The choice is fixed at construction, so enabling third-party support afterwards does not
     * change an existing delegate. Build the delegate after the implementation is registered.
     */
    public EPassportWXLoginPresentDelegate(IEPassportWXLoginView view, int scene, Uri uri) {

        if (ThirdPartyHelper.getShowThirdParty()) {
            presenter = ThirdPartyHelper.getThirdPartyInterface().getEPassportWXLoginPresenterInstance(view, scene, uri);
        } else {
            presenter = new NullPresenter();
        }
    }

    @Override
    public void requestThirdPlatformToken() {
        presenter.requestThirdPlatformToken();
    }

    @Override
    public String getWXCode() {
        return presenter.getWXCode();
    }

    @Override
    public void wxPlatformLogin(String token, String openId) {
        presenter.wxPlatformLogin(token, openId);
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


    /**
     * Ignores every call, so the login flow silently does nothing while third-party support is
     * off.
     */
    private static class NullPresenter implements IEPassportWXLoginPresenter {
        @Override
        public void requestThirdPlatformToken() {

        }

        @Override
        public String getWXCode() {
            // Callers must handle a null code on this path.
            return null;
        }

        @Override
        public void wxPlatformLogin(String token, String openId) {

        }

        @Override
        public void onHiddenChanged(boolean hidden) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {

        }
    }
}

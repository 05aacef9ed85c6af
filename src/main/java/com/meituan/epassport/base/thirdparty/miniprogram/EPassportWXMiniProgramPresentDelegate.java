/*
 * Gives callers one WeChat mini-program presenter type whether or not third-party support is
 * enabled. The constructor picks the registered implementation's presenter or a no-op fallback.
 * opeanWXMiniProgram and the lifecycle methods forward to that presenter.
 */
package com.meituan.epassport.base.thirdparty.miniprogram;

import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;

public class EPassportWXMiniProgramPresentDelegate implements IEPassportWXMiniProgramPresenter {
    private final IEPassportWXMiniProgramPresenter presenter;

    public EPassportWXMiniProgramPresentDelegate(IEPassportWXMiniProgramView view) {

        if (ThirdPartyHelper.getShowThirdParty()) {
            // This is the single-argument overload of the factory also used by the login delegate;
            // it takes only the view.
            presenter = ThirdPartyHelper.getThirdPartyInterface().getEPassportWXLoginPresenterInstance(view);
        } else {
            presenter = new NullPresenter();
        }
    }

    @Override
    public void opeanWXMiniProgram(String userName, String path, int miniProgramType) {
        presenter.opeanWXMiniProgram(userName, path, miniProgramType);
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
     * Every call is ignored, so opening a mini program has no effect when third-party support is
     * off.
     */
    private static class NullPresenter implements IEPassportWXMiniProgramPresenter {

        @Override
        public void opeanWXMiniProgram(String userName, String path, int miniProgramType) {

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

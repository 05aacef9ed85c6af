/*
 * Declares a presenter that opens a WeChat mini program and follows its screen's visibility, pause
 * and destroy.
 */
package com.meituan.epassport.base.thirdparty.miniprogram;

public interface IEPassportWXMiniProgramPresenter {

    void opeanWXMiniProgram(String userName, String path, int miniProgramType);

    void onHiddenChanged(boolean hidden);

    void onPause();

    void onDestroy();
}
